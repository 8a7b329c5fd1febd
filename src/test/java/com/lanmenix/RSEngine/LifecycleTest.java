/*
 * Checks that NativeInterface's lifecycle hooks reach NativeEngine, that an unpaired onResume
 * warns with a toast, and that onDestroy shuts down the purchase and game-center providers. It
 * also checks that the soft keyboard follows the keyboard provider, and that a keep-screen-on
 * request made off the main thread takes effect only once the main looper runs.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rsengine.host.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	Activity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		NativeInterface.onResume(a);
		// The reset comes after onResume, so the call log holds only what each test does
		// afterwards.
		NativeEngine.reset();
	}

	@Test
	public void startStopAndBackReachTheEngine() {
		NativeInterface.onStop(a);
		NativeInterface.onStart(a);
		// Back is not consumed here, yet the engine still gets both the key-down and key-up of
		// code 4.
		assertFalse(NativeInterface.onBackPressed(a));
		// 4 is KeyEvent.KEYCODE_BACK
		assertEquals("[nativePause(), nativeResume(), nativeKey(4, true), nativeKey(4, false)]", NativeEngine.calls(null).toString());
	}

	@Test
	public void unpairedResumeShowsToast() {
		// setUp has already resumed without a pause in between, so this second resume is the
		// unpaired one.
		NativeInterface.onResume(a);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("called NativeInterface.onResume without onPause"));
	}

	@Test
	public void destroyShutsProvidersDown() {
		List<String> seen = new ArrayList<>();
		NativeInterface.initInAppPurchases((IInAppPurchase) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IInAppPurchase.class }, (p, m, args) -> seen.add(m.getName()) ? null : null));
		NativeInterface.setGameCenterProvider(new AmazonGameCircle(true, true));
		// Pause then resume, so this resume is paired; idling the main looper lets the game-center
		// provider authenticate.
		NativeInterface.onPause(a);
		NativeInterface.onResume(a);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeInterface.gcIsAuth());
		NativeInterface.onDestroy(a);
		assertFalse(NativeInterface.gcIsAuth());
		assertTrue(seen.contains("destroy"));
	}

	@Test
	public void keyboardFollowsProvider() {
		View v = new View(a);
		a.setContentView(v);
		InputMethodManager imm = a.getSystemService(InputMethodManager.class);
		// With no provider, showKeyboard has no view to show the keyboard for.
		NativeInterface.setKeyboardProvider(null);
		NativeInterface.showKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		NativeInterface.setKeyboardProvider(() -> v);
		NativeInterface.showKeyboard();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		NativeInterface.hideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void keepScreenRequestFromGlThread() throws Exception {
		RSEngineSurface view = new RSEngineSurface(a, "game.apk");
		Thread gl = new Thread(() -> RSEngineRenderer.shareRenderer.setKeepScreenOn(true));
		gl.start();
		gl.join();
		// The request came from another thread and is applied only when the main looper runs the
		// work it posted.
		assertFalse(view.getKeepScreenOn());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getKeepScreenOn());
	}
}
