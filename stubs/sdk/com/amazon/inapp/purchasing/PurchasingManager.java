package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in of the Amazon Appstore purchasing manager. Each request returns its ID and answers the
 * registered observer on the main looper. A purchase fails (unpaid) unless approve was called for
 * its SKU; then it succeeds with an entitled receipt, and later ones answer ALREADY_ENTITLED.
 * Purchase updates list the entitlements PAGE_SIZE at a time.
 */
public class PurchasingManager {
	private static final int PAGE_SIZE = 2;

	private static BasePurchasingObserver observer;
	private static int lastRequestId = 0;
	private static final Set<String> approved = new HashSet<String>();
	private static final List<Receipt> entitled = new ArrayList<Receipt>();

	/**
	 * The buyer pays for sku: its next purchase request succeeds. Only tests call this.
	 */
	public static void approve(String sku) {
		approved.add(sku);
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		PurchasingManager.observer = observer;
		post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = nextRequestId();
		final BasePurchasingObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = nextRequestId();
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = null;
		if (findEntitled(sku) != null) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		} else if (approved.remove(sku)) {
			receipt = new Receipt(sku, Receipt.ItemType.ENTITLED);
			entitled.add(receipt);
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt);
		final BasePurchasingObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = nextRequestId();
		int end = Math.min(offset.index + PAGE_SIZE, entitled.size());
		Set<Receipt> page = new LinkedHashSet<Receipt>(entitled.subList(Math.min(offset.index, end), end));
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, page, new Offset(end), end < entitled.size());
		final BasePurchasingObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	private static Receipt findEntitled(String sku) {
		for (Receipt r : entitled)
			if (r.getSku().equals(sku))
				return r;
		return null;
	}

	private static String nextRequestId() {
		return String.valueOf(++lastRequestId);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
