package com.amazon.inapp.purchasing;
// SKELETON
public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }
	public String getRequestId() { return null; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return null; }
	public Receipt getReceipt() { return null; }
}
