package com.android.trivialdrivesample.util;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
// SKELETON
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public IabHelper(Context context, String base64PublicKey) {}
	public void enableDebugLogging(boolean enable, String tag) {}
	public void startSetup(OnIabSetupFinishedListener listener) {}
	public void dispose() {}
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {}
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {}
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {}
}
