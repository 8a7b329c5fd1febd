package com.amazon.inapp.purchasing;
// SKELETON
public class PurchasingManager {
	public static void registerObserver(BasePurchasingObserver observer) {}
	public static String initiateGetUserIdRequest() { return null; }
	public static String initiatePurchaseRequest(String sku) { return null; }
	public static String initiatePurchaseUpdatesRequest(Offset offset) { return null; }
}
