/*
 * An Activity that sets up the library's providers in onCreate and starts unpacking rs.zip. Only
 * when the wizard reports success does it create the RSEngineSurface on the unpacked path and show
 * it; either failure finishes the Activity. Resume and start forward to NativeInterface after
 * super, while pause, stop and destroy forward before super. Back presses and activity results
 * reach super only when NativeInterface does not claim them.
 */
package com.lanmenix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmenix.RSEngine.AmazonGameCircle;
import com.lanmenix.RSEngine.AmazonInAppPurchase;
import com.lanmenix.RSEngine.AmazonResourceWizard;
import com.lanmenix.RSEngine.IKeyboardControlClient;
import com.lanmenix.RSEngine.IResourceWizardClient;
import com.lanmenix.RSEngine.NativeInterface;
import com.lanmenix.RSEngine.RSEngineScheduledNotifications;
import com.lanmenix.RSEngine.RSEngineSurface;

/**
 * Example: a game's Activity joining the library's parts. It unpacks its built-in archive, then
 * shows the engine's view on the unpacked path, and forwards its lifecycle to NativeInterface.
 */
public class ExampleGameActivity extends Activity implements IResourceWizardClient, IKeyboardControlClient {
	/**
	 * Null until unpacking succeeds; ExampleActivityTest waits for it to be set.
	 */
	RSEngineSurface surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeInterface.SetActivity(this);
		NativeInterface.setKeyboardProvider(this);
		NativeInterface.initInAppPurchases(new AmazonInAppPurchase(this));
		NativeInterface.setGameCenterProvider(new AmazonGameCircle(true, true));
		NativeInterface.scheduledNotificationsInit(RSEngineScheduledNotifications.class);
		AmazonResourceWizard wizard = new AmazonResourceWizard();
		wizard.init(this, this);
		wizard.SetBuiltInResourceArchive("rs.zip");
		wizard.PrepareResources();
	}

	@Override
	public void OnResourceWizardSuccess() {
		// Runs only after a successful unpack, so the engine's view always gets a path whose files
		// are in place.
		surface = new RSEngineSurface(this, AmazonResourceWizard.getUnpackedDataPath(this));
		setContentView(surface);
	}

	@Override
	public void OnResourceWizardFail() {
		finish();
	}

	@Override
	public void OnResourceWizardFail(String message) {
		finish();
	}

	@Override
	public void DisplayUnpackingProgress(String archiveName, String fileName, float progress) {
	}

	@Override
	public View getGameView() {
		// Null before unpacking succeeds, so until then the keyboard provider has no view to
		// offer.
		return surface;
	}

	@Override
	protected void onResume() {
		super.onResume();
		NativeInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		NativeInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NativeInterface.onStart(this);
	}

	@Override
	protected void onStop() {
		NativeInterface.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		NativeInterface.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The engine may consume back; only if it does not does the Activity's default, finishing,
		// happen.
		if (!NativeInterface.onBackPressed(this))
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes claimed by the purchase provider or Facebook stop here; others go to the default
		// handling.
		if (!NativeInterface.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
