/*
 * Runs no billing service: setup always succeeds, the context and public key are ignored, and no
 * method checks that setup has finished. The Play helper instead binds to the billing service,
 * verifies each purchase's signature with the key, and throws IllegalStateException when used
 * before setup.
 */
package com.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the Google Play in-app billing helper. The store's record of what the account owns
 * is kept here for the process. A purchase starts the store's buy screen (ACTION_BUY naming the
 * SKU) for a result; only a RESULT_OK carrying EXTRA_PURCHASE_DATA (the paid SKU) makes it owned.
 * Listeners are called on the main looper.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/** The buy screen's action; EXTRA_SKU names the product. */
	public static final String ACTION_BUY = "com.android.trivialdrivesample.util.BUY";
	public static final String EXTRA_SKU = "sku";
	/** Set by the buy screen on RESULT_OK: the SKU that was paid for. */
	public static final String EXTRA_PURCHASE_DATA = "purchase_data";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String debugTag = null;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugTag = enable ? tag : null;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		answer(result, new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void dispose() {
		purchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		if (owned.containsKey(sku)) {
			final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
			answer(result, new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(result, null);
				}
			});
			return;
		}
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_BUY).putExtra(EXTRA_SKU, sku), requestCode);
	}

	/**
	 * Finishes the purchase flow from the buy screen's result; false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		final OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		final String sku = data != null ? data.getStringExtra(EXTRA_PURCHASE_DATA) : null;
		final IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && sku != null) {
			purchase = new Purchase(sku);
			owned.put(sku, purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data, result code " + resultCode);
		}
		final Purchase paid = purchase;
		answer(result, new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, paid);
			}
		});
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(owned);
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		answer(result, new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = owned.remove(purchase.getSku()) != null
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		answer(result, new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	private void answer(IabResult result, Runnable r) {
		if (debugTag != null)
			Log.d(debugTag, "IabHelper: " + result);
		handler.post(r);
	}
}
