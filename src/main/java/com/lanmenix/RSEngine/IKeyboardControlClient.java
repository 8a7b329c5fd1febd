package com.lanmenix.RSEngine;

import android.view.View;

/**
 * Implemented by the game's Activity: gives NativeInterface the view that the soft keyboard is
 * shown for.
 */
public interface IKeyboardControlClient
{
	View getGameView();
}
