/*
 * Drives RSEngineSurface and its renderer directly, and checks which native calls each GL
 * callback, touch event and input-connection call produces, and in what order, using the log
 * NativeEngine records. Each test builds a fresh surface on a new activity with the path
 * /game.apk, which nativeInit receives. setUp empties the log first.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rsengine.host.NativeEngine;

/** Jobs 1-3: the game view, its renderer, touches and text input reaching the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineViewTest {

	@Before
	public void setUp() {
		NativeEngine.reset();
	}

	private static RSEngineSurface surface() {
		return new RSEngineSurface(Robolectric.buildActivity(Activity.class).setup().get(), "/game.apk");
	}

	private static String calls() {
		return NativeEngine.calls(null).toString();
	}

	@Test
	@Config(qualifiers = "port")
	public void rendererInitsRendersAndResizesSwappedInPortrait() {
		// In portrait, a 720x1280 surface must reach nativeResize as 1280, 720, with width and
		// height swapped; in landscape the size passes through unchanged.
		RSEngineRenderer r = surface().getRender();
		r.onSurfaceCreated(null, null);
		r.onDrawFrame(null);
		r.onSurfaceChanged(null, 720, 1280);
		assertEquals("[nativeInit(/game.apk), nativeRender(), nativeResize(1280, 720)]", calls());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeIsNotSwapped() {
		surface().getRender().onSurfaceChanged(null, 1280, 720);
		assertEquals("[nativeResize(1280, 720)]", calls());
	}

	/**
	 * Builds a MotionEvent from id, x, y triples. Adding 0.7 to x shows the engine gets it
	 * truncated, not rounded: 10.7 arrives as 10.
	 */
	private static MotionEvent event(int action, int... idXY) {
		int n = idXY.length / 3;
		PointerProperties[] p = new PointerProperties[n];
		PointerCoords[] c = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new PointerProperties();
			p[i].id = idXY[3 * i];
			c[i] = new PointerCoords();
			c[i].x = idXY[3 * i + 1] + 0.7f;
			c[i].y = idXY[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void everyPointerTouchesOnlyFirstFlaggedPointerUpAloneUnflagged() {
		RSEngineSurface s = surface();
		s.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 10, 20, 5, 30, 40));
		// The pointer index 1 in the action bits selects the second pointer, whose id is 5.
		s.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 5, 30, 40));
		s.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 11, 21));
		// A move reports every pointer with code 2, and only the first is flagged. A pointer-up
		// reports only the lifted pointer, unflagged. The final up reports its pointer flagged.
		// Both ups use code 3.
		assertEquals("[nativeTouch(0, 2, 10, 20, true), nativeTouch(5, 2, 30, 40, false), "
				+ "nativeTouch(5, 3, 30, 40, false), nativeTouch(0, 3, 11, 21, true)]", calls());
	}

	private static String typed(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray())
			sb.append(", nativeKey(" + (int) c + ", true), nativeCharacter(" + c + "), nativeKey(" + (int) c + ", false)");
		return sb.toString();
	}

	@Test
	public void keysAndTextGivePressCharacterRelease() {
		InputConnection ic = surface().onCreateInputConnection(new EditorInfo());
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
		ic.commitText("hi", 1);
		// Composing text is sent once, when it is finished: two updates and two finishes give a
		// single "ok". Shift gives no call, and Enter (10) and Delete (8) give a press with no
		// character.
		ic.setComposingText("o", 1);
		ic.setComposingText("ok", 1);
		ic.finishComposingText();
		ic.finishComposingText();
		assertEquals("[nativeKey(97, true), nativeCharacter(a), nativeKey(97, false), nativeKey(10, true), nativeKey(8, true)"
				+ typed("hi") + typed("ok") + "]", calls());
	}
}
