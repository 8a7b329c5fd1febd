package com.lanmenix.example;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanmenix.RSEngine.AmazonResourceWizard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import rsengine.host.NativeEngine;

/** The example's start: takes the Activity through its lifecycle and prints what the engine got. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
	@Test
	public void runsTheExampleGame() throws Exception {
		ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		for (int i = 0; i < 1000 && game.get().surface == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// the GL thread's callbacks, which GLSurfaceView does not make under Robolectric
		game.get().surface.getRender().onSurfaceCreated(null, null);
		game.get().surface.getRender().onDrawFrame(null);
		game.get().onBackPressed();
		game.pause().stop().destroy();
		for (NativeEngine.Call call : NativeEngine.calls(null))
			System.out.println("engine: " + call);
		assertTrue(NativeEngine.calls(null).toString().contains("nativeInit(" + AmazonResourceWizard.getUnpackedDataPath(game.get()) + ")"));
	}
}
