package com.amazon.inapp.purchasing;
import java.util.Set;
// SKELETON
public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }
	public String getRequestId() { return null; }
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return null; }
	public Set<Receipt> getReceipts() { return null; }
	public Offset getOffset() { return null; }
	public boolean isMore() { return false; }
}
