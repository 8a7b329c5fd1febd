/*
 * Tests the Google Play and Amazon purchase providers through NativeInterface, reading each
 * nativeInAppPurchaseResult call as "sku status". NativeEngine is not reset here, so seen starts
 * at the count already logged and each expect looks only at newer results. Google Play purchases
 * open a buy screen that the test answers through handleActivityResult with that screen's request
 * code. On Amazon, PurchasingManager.approve decides which skus succeed.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.trivialdrivesample.util.IabHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import rsengine.host.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	private Activity activity;
	private int seen;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		seen = NativeEngine.calls("nativeInAppPurchaseResult").size();
	}

	/** Awaits these results ("sku status"), in any order, after those already seen. */
	private void expect(String... results) {
		// Waits for seen plus the number expected, then compares only the tail, sorted on both
		// sides.
		List<NativeEngine.Call> calls = NativeEngine.await("nativeInAppPurchaseResult", seen + results.length);
		List<String> got = new ArrayList<String>();
		for (NativeEngine.Call c : calls.subList(seen, calls.size()))
			got.add(c.args[0] + " " + c.args[1]);
		seen = calls.size();
		List<String> want = new ArrayList<String>(Arrays.asList(results));
		Collections.sort(got);
		Collections.sort(want);
		assertEquals(want, got);
	}

	/** The buy screen the Google Play purchase started; answers its request code. */
	private int buyScreen(String sku) {
		// Runs the posted main-looper work that starts the buy screen.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(sku, buy.intent.getStringExtra(IabHelper.EXTRA_SKU));
		return buy.requestCode;
	}

	private void pay(String sku) {
		NativeInterface.makePurchase(sku);
		// The purchase data handed back is just the sku.
		Intent data = new Intent().putExtra(IabHelper.EXTRA_PURCHASE_DATA, sku);
		assertTrue(NativeInterface.handleActivityResult(buyScreen(sku), Activity.RESULT_OK, data));
		expect(sku + " purchased");
	}

	@Test
	public void googlePlayPurchases() {
		NativeInterface.onResume(activity);
		NativeInterface.initInAppPurchases(new GooglePlayInAppPurchase(activity));
		// activity results are offered to the purchase provider first, then to Facebook
		NativeInterface.facebookInit("app");
		// asked before setup has finished: waits for it, then the buy screen opens
		NativeInterface.makePurchase("g1");
		int requestCode = buyScreen("g1");
		// The next request code belongs to neither the purchase nor Facebook, so nobody claims it.
		assertFalse(NativeInterface.handleActivityResult(requestCode + 1, Activity.RESULT_OK, null));
		// A cancelled screen is still claimed and reported as cancelled.
		assertTrue(NativeInterface.handleActivityResult(requestCode, Activity.RESULT_CANCELED, null));
		expect("g1 cancelled");
		NativeInterface.restorePurchases();
		// Nothing is owned yet, so restoring reports only the finish, with a null sku.
		expect("null restore_finished");

		pay("g1");
		pay("g2");
		// g1 is already owned, so it is reported as restored and no buy screen opens.
		NativeInterface.makePurchase("g1");
		expect("g1 restored");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		NativeInterface.restorePurchases();
		expect("g1 restored", "g2 restored", "null restore_finished");

		NativeInterface.consumePurchase("g1");
		expect("g1 consumed");
		NativeInterface.consumePurchase("g1");
		// After the first consume, g1 is no longer owned, so a second consume fails and the next
		// restore lists only g2.
		expect("g1 failed");
		NativeInterface.restorePurchases();
		expect("g2 restored", "null restore_finished");
	}

	@Test
	public void amazonPurchases() {
		NativeInterface.initInAppPurchases(new AmazonInAppPurchase(activity));
		NativeInterface.onResume(activity);
		NativeInterface.makePurchase("a1");
		// a1 has not been approved yet, so the purchase fails.
		expect("a1 failed");
		for (String sku : new String[] { "a1", "a2", "a3" }) {
			PurchasingManager.approve(sku);
			NativeInterface.makePurchase(sku);
			expect(sku + " purchased");
		}
		NativeInterface.makePurchase("a1");
		expect("a1 restored");
		NativeInterface.restorePurchases();
		expect("a1 restored", "a2 restored", "a3 restored", "null restore_finished");
		// a purchase asked for while another runs waits for its answer, a consume between included
		NativeInterface.makePurchase("a4");
		NativeInterface.makePurchase("a5");
		NativeInterface.consumePurchase("a1");
		// Neither a4 nor a5 was approved; a5 and the consume wait for a4's answer, as the comment
		// above says.
		expect("a1 consumed", "a4 failed", "a5 failed");
	}
}
