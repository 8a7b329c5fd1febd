package com.lanmenix.RSUtils;

import android.app.Activity;
import android.view.KeyEvent;

import com.lanmenix.RSEngine.NativeInterface;

/**
 * Passes the Activity's start, stop and back key, forwarded by NativeInterface, to the native
 * engine.
 */
public class RSUtils
{
	private Activity activity = null;
	
	public void setActivity(Activity act)
	{
		activity = act;
	}
	
	public void onStart()
	{
		NativeInterface.nativeResume();
	}
	
	public void onStop()
	{
		NativeInterface.nativePause();
	}
	
	public void onDestroy()
	{
		activity = null;
	}
	
	/**
	 * Hands the back key to the game, press then release, and answers false so the Activity goes
	 * on with its own back handling.
	 */
	public boolean onBackPressed()
	{
		NativeInterface.nativeKey(KeyEvent.KEYCODE_BACK, true);
		NativeInterface.nativeKey(KeyEvent.KEYCODE_BACK, false);
		return false;
	}
}
