/*
 * Sells and restores in-app products through PurchasingManager, with this object as the observer
 * that receives the store responses. makePurchase and restorePurchases start a store request at
 * once only when a user id has been obtained and no request is in progress. Otherwise they ask for
 * a user id and queue the work in the pending fields. Each response handler clears
 * mRequestInProgress and calls performPendingRequests, which starts queued work one request at a
 * time, or asks again for a user id if none is held. A failed user id request fails all queued
 * work instead. Outcomes reach native code through the static notification methods at the end.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AmazonInAppPurchase extends BasePurchasingObserver implements IInAppPurchase {
	private static String TAG = "Amazon.InAppPurchase";
	/** Runs the notices to native code below one after another, in the order they were made. */
	private static final Executor nativeNotices = Executors.newSingleThreadExecutor();
	private Activity activity;

	// Purchase state
	private boolean mRequestInProgress = false;
	/**
	 * Holds the id returned by initiatePurchaseRequest together with the SKU it was for;
	 * onPurchaseResponse uses the pair to name the product when the response carries no receipt
	 * SKU.
	 */
	private String mRequestInProgressId = null;
	private String mRequestInProgressSku = null;
	private boolean mRestorePurchasesPending = false;
	/**
	 * Only one queued purchase is kept: calling makePurchase with "a" and then "b" before the user
	 * id arrives leaves only "b" pending.
	 */
	private String mMakePurchasePending = null;
	private String mConsumePurchasePending = null;
	private boolean mUserIdObtained = false;

	public AmazonInAppPurchase(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void destroy()
	{
		// Nothing to do
	}

	@Override
	public void onResume()
	{
		// Cleared on every resume, so the next purchase or restore asks for the user id again
		// before it starts; registering makes this object receive the store responses.
		mUserIdObtained = false;
		PurchasingManager.registerObserver(this);
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Always false: this class uses none of the activity results passed here.
		return false;
	}

	@Override
	public void makePurchase(String productId)
	{
		if (mUserIdObtained && !mRequestInProgress) {
			performPurchaseRequest(productId);
		}
		else {
			// This path is also taken when a user id is held but a request is in progress; the
			// user id response then calls performPendingRequests, which leaves the queued purchase
			// waiting until the current request's response arrives.
			performGetUserIdRequest();
			mMakePurchasePending = productId;
		}
	}

	@Override
	public void restorePurchases()
	{
		if (mUserIdObtained && !mRequestInProgress) {
			performRestorePurchasesRequest();
		}
		else {
			performGetUserIdRequest();
			mRestorePurchasesPending = true;
		}
	}
	
	@Override
	public void consumePurchase(String productId)
	{
		// Nothing to do with Amazon
		onPurchaseConsumed(productId);
		performPendingRequests();
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		super.onSdkAvailable(isSandboxMode);
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	}
	
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		final GetUserIdRequestStatus status = getUserIdResponse.getUserIdRequestStatus();
		if (status == GetUserIdRequestStatus.SUCCESSFUL) {
			mUserIdObtained = true;
			performPendingRequests();
		}
		else {
			mUserIdObtained = false;
			// A failed user id request reports every queued purchase and restore as failed rather
			// than retrying.
			failPendingRequests();
		}
	}

    /**
     * This is the callback for {@link PurchasingManager#initiatePurchaseRequest}.
     * @param purchaseResponse
     *          Response received from Appstore.
     */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		// Cleared first so the performPendingRequests call at the end can start the next queued
		// request.
		mRequestInProgress = false;
		String sku = null;
		PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
		try {
			final Receipt receipt = purchaseResponse.getReceipt();
			if (receipt != null) {
				sku = receipt.getSku();
			}
			// Without a receipt SKU, the SKU comes from the request in progress only if this
			// response's request id matches the one saved by performPurchaseRequest; otherwise it
			// stays null.
			if (sku == null) {
				if (mRequestInProgressId.compareTo(purchaseResponse.getRequestId()) == 0) {
					sku = mRequestInProgressSku; 
				}
			}
		} catch(Exception e) {
			Log.i(TAG, "Could not find SKU for pid="+purchaseResponse.getRequestId());
			// This likely means that the SKU passed in is invalid
			sku = null;
			// Any exception while finding the SKU is reported as an invalid SKU with a null
			// product.
			status = PurchaseRequestStatus.INVALID_SKU;
		}
        // SUCCESSFUL reports a purchase, ALREADY_ENTITLED reports a restore of the same product,
        // and every other status reports a failure carrying the response text.
        if(status == PurchaseRequestStatus.SUCCESSFUL){
            // grant entitlement to user.
        	onPurchaseSucceded(sku);
        }
        else if(status == PurchaseRequestStatus.ALREADY_ENTITLED){
            //grant entitlement to user
        	onPurchaseRestored(sku);
        }
        else if(status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU){
            //log the invalid sku
            onPurchaseFailed(sku, "Invalid SKU passed or SKU was not found: " + purchaseResponse.toString());
        }
        else{
            //Failed
        	onPurchaseFailed(sku, purchaseResponse.toString());
        }
    	Log.i(TAG, "onPurchaseResponse");
		performPendingRequests();
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
		final PurchaseUpdatesRequestStatus prStatus = purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();
        /*
         * Get the receipts associated with the purchase update response.
         */
		if (prStatus == PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				final String sku = receipt.getSku();
				// Only ENTITLED receipts are reported as restored; receipts of other item types
				// produce no notice.
				switch (receipt.getItemType()) {
				case ENTITLED:
					onPurchaseRestored(sku);
					break;
				}
			}
			final Offset newOffset = purchaseUpdatesResponse.getOffset();
			// While more pages remain, the next page is requested from the returned offset and
			// mRequestInProgress stays true, so queued work keeps waiting until the last page
			// arrives.
			if (purchaseUpdatesResponse.isMore()) {
				Log.v(TAG,
					  "Initiating Another Purchase Updates with offset: " + newOffset.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
			} else {
				onRestorePurchasesFinished();
				mRequestInProgress = false;
				performPendingRequests();
			}
		} else {
			onRestorePurchasesFailed(purchaseUpdatesResponse.toString());
			mRequestInProgress = false;
			performPendingRequests();
		}
	}

	/*
	 *
	 * Internal stuff
	 *
	 */
	private void performGetUserIdRequest() {
		PurchasingManager.initiateGetUserIdRequest();
		Log.i(TAG, "initiateGetUserIdRequest");
	}
	private void performPurchaseRequest(String productId) {
		// Set before the store call so that any makePurchase or restorePurchases made in the
		// meantime is queued instead of starting a second request.
		mRequestInProgress = true;
		mRequestInProgressId = PurchasingManager.initiatePurchaseRequest(productId);
		mRequestInProgressSku = productId;
		Log.i(TAG, "initiatePurchaseRequest/" + productId);
	}
	private void performRestorePurchasesRequest() {
		mRequestInProgress = true;
		// Starting from the beginning offset asks for the receipts from the first page onward;
		// onPurchaseUpdatesResponse requests the later pages.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		Log.i(TAG, "initiatePurchaseUpdatesRequest/BEGINNING");
	}
	private void performConsumeRequest(String productId){
		// Nothing to do with Consumable purchases on Amazon Store.
	}
	private void failPendingRequests()
	{
		// Each pending field is cleared before its failure is sent, so the same work is not
		// started or failed again later.
		if (mMakePurchasePending != null) {
			final String product = mMakePurchasePending;
			mMakePurchasePending = null;
			onPurchaseFailed(product, "Failed to start pending transaction");
		}
		if (mRestorePurchasesPending) {
			mRestorePurchasesPending = false;
			onRestorePurchasesFailed("Failed to start pending transaction");
		}
		if (mConsumePurchasePending != null) {
			final String product = mConsumePurchasePending;
			mConsumePurchasePending = null;
			onPurchaseFailed(product, "Failed to start pending transaction");
		}
	}
	private void performPendingRequests() {
		if (!mUserIdObtained) {
			// Initiate a get user id request
			if (mMakePurchasePending != null || mRestorePurchasesPending || mConsumePurchasePending != null) {
				performGetUserIdRequest();
			}
		}
		else {
			// Queued work starts in this order: purchase, restore, consume, one request at a
			// time; the rest waits for the response to the one in progress.
			if (mMakePurchasePending != null && !mRequestInProgress) {
				final String productId = mMakePurchasePending;
				mMakePurchasePending = null;
				performPurchaseRequest(productId);
			}
			if (mRestorePurchasesPending && !mRequestInProgress) {
				mRestorePurchasesPending = false;
				performRestorePurchasesRequest();
			}
			// A request in progress does not hold back consumption, since consumption starts no
			// store request.
			if (mConsumePurchasePending != null) {
				final String productId = mConsumePurchasePending;
				mConsumePurchasePending = null;
				performConsumeRequest(productId);
			}
		}
	}

	/*
	 *
	 * Notifications to nativecode
	 *
	 */
	protected static void onPurchaseSucceded(final String product)
	{
		Log.i(TAG, "onPurchaseSucceded. product="+product);
		// Like every notification below, this runs on the nativeNotices thread, so native code
		// receives results in the order they were made.
		nativeNotices.execute(new Runnable() {
			@Override
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "purchased", null);
			}
		});
	}
	protected static void onPurchaseFailed(final String product, final String result)
	{
		Log.i(TAG, "onPurchaseFailed. product="+product);
		nativeNotices.execute(new Runnable() {
			@Override
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "failed", result);
			}
		});
	}
	protected static void onPurchaseRestored(final String product)
	{
		Log.i(TAG, "onPurchaseRestored. product="+product);
		nativeNotices.execute(new Runnable() {
			@Override
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "restored", null);
			}
		});
	}
	protected static void onRestorePurchasesFailed(final String result)
	{
		Log.i(TAG, "onRestorePurchasesFailed. result="+result);
		nativeNotices.execute(new Runnable() {
			@Override
			public void run() {
				// Restore-level results carry a null product because they concern no single item.
				NativeInterface.nativeInAppPurchaseResult(null, "restore_failed", result);
			}
		});
	}	
	protected static void onRestorePurchasesFinished()
	{
		Log.i(TAG, "onRestorePurchasesFinished.");
		nativeNotices.execute(new Runnable() {
			@Override
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(null, "restore_finished", null);
			}
		});
	}	
	protected static void onPurchaseConsumed(final String product)
	{
		Log.i(TAG, "onPurchaseConsumed. product="+product);
		nativeNotices.execute(new Runnable() {
			@Override
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "consumed", null);
			}
		});
	}	
}
