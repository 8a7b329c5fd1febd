package com.amazon.inapp.purchasing;

/**
 * Stand-in of the Amazon Appstore answer to a purchase request; only a SUCCESSFUL one carries a
 * receipt.
 */
public class PurchaseResponse {
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() { return requestId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
	public Receipt getReceipt() { return receipt; }

	@Override
	public String toString() { return "PurchaseResponse " + requestId + " " + status; }
}
