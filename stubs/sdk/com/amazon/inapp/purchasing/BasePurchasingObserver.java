package com.amazon.inapp.purchasing;
import android.content.Context;
// SKELETON
public class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {}
	public void onSdkAvailable(boolean isSandboxMode) {}
	public void onGetUserIdResponse(GetUserIdResponse response) {}
	public void onPurchaseResponse(PurchaseResponse response) {}
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {}
}
