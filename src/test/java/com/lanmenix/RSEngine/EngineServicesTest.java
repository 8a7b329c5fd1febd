/*
 * Runs NativeInterface's device queries, internet check, URL launch and message box against a
 * Robolectric activity, and checks what each returns, starts or reports back. setUp empties
 * NativeEngine's call log and gives the activity to NativeInterface.onResume before every test, so
 * the queries below run against that activity. Native callbacks are read back from that log.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import rsengine.host.NativeEngine;

/** Jobs 6-9: device facts, internet check, URL launch and the message box, as the engine asks them. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
	private Activity activity;

	@Before
	public void setUp() {
		NativeEngine.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NativeInterface.onResume(activity);
	}

	@Test
	@Config(qualifiers = "fr-xhdpi")
	public void deviceFacts() {
		// The caches path must be an existing directory, and the temp path must be the same
		// directory.
		File cache = new File(NativeInterface.GetCachesPath());
		assertTrue(cache.isDirectory());
		assertEquals(cache.getPath(), NativeInterface.GetTempPath());
		assertEquals(activity.getDataDir().getPath(), NativeInterface.GetProfilesPath());
		// The fr-xhdpi qualifier sets both the language and the density; xhdpi is 320 dpi.
		assertEquals("fr", NativeInterface.GetCurrentLanguage());
		assertEquals(320, NativeInterface.getDPI());
	}

	@Test
	public void internetConnectionFollowsActiveNetwork() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class));
		// The check passes with Robolectric's default active network, and fails both for a
		// disconnected network and for no active network.
		assertTrue(NativeInterface.checkInternetConnection());
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NativeInterface.checkInternetConnection());
		cm.setActiveNetworkInfo(null);
		assertFalse(NativeInterface.checkInternetConnection());
	}

	@Test
	public void launchUrlStartsViewIntent() {
		NativeInterface.launchUrl("https://game.test/page");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://game.test/page", i.getDataString());
	}

	@Test
	public void pressedButtonReachesCallback() {
		NativeInterface.showMessageBox("Title", "Text", "Yes", "No", "Later", 42L);
		// The main looper is run so that the dialog exists before it is looked up; it is run again
		// after the click so that the callback is delivered.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button reports -2 (AlertDialog.BUTTON_NEGATIVE) together with the 42 given
		// to showMessageBox.
		assertEquals("[nativeMessageBoxCallback(-2, 42)]", NativeEngine.calls(null).toString());
	}
}
