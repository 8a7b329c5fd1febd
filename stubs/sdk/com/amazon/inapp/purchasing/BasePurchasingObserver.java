package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in of the Amazon Appstore purchasing observer: PurchasingManager calls these on the main
 * looper; subclasses override the ones they need.
 */
public class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {}
	public void onSdkAvailable(boolean isSandboxMode) {}
	public void onGetUserIdResponse(GetUserIdResponse response) {}
	public void onPurchaseResponse(PurchaseResponse response) {}
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {}
}
