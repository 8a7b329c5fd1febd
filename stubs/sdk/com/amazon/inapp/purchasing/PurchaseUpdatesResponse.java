package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in of the Amazon Appstore answer to a purchase updates request: one page of receipts,
 * whether more follow and the offset of the next page.
 */
public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL }

	private final String requestId;
	private final Set<Receipt> receipts;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String requestId, Set<Receipt> receipts, Offset offset, boolean more) {
		this.requestId = requestId;
		this.receipts = receipts;
		this.offset = offset;
		this.more = more;
	}

	public String getRequestId() { return requestId; }
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return PurchaseUpdatesRequestStatus.SUCCESSFUL; }
	public Set<Receipt> getReceipts() { return receipts; }
	public Offset getOffset() { return offset; }
	public boolean isMore() { return more; }

	@Override
	public String toString() { return "PurchaseUpdatesResponse " + requestId + " from " + offset; }
}
