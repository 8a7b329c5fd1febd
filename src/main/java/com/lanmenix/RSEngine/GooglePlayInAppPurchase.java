/*
 * Passes the game's in-app billing requests (purchase, restore, consume) to an IabHelper and
 * reports each outcome to native code as a product plus a status word. The helper is created
 * lazily on the first request, and its setup runs asynchronously. Requests made before setup
 * finishes, or while mRequestInProgress is set, are parked in one pending slot per kind. When
 * setup or a request completes, those slots are either started or failed. Each perform method sets
 * mRequestInProgress before handing work to the UI thread, and its listener clears it. All native
 * reports go through one single-thread executor, so they arrive in the order they were made.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Inventory;
import com.android.trivialdrivesample.util.Purchase;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GooglePlayInAppPurchase implements IInAppPurchase {
	private static String TAG = "GooglePlay.InAppPurchase";
	/** Runs the notices to native code below one after another, in the order they were made. */
	private static final Executor nativeNotices = Executors.newSingleThreadExecutor();

	private Context context;
	private IabHelper mHelper;
	private String publicKeyBase64;

	private boolean mRequestInProgress				= false;
	private boolean mRestorePurchasesPending		= false;
	private String 	mMakePurchasePending			= null;
	private String 	mConsumePurchasePending			= null;

	public GooglePlayInAppPurchase(Context context) {
		this.context = context;
		this.publicKeyBase64 = null;
	}

	/**
	 * Stores the first part of the public key. It must be called before initGooglePlayPurchases1
	 * and before any request, because getHelper reads publicKeyBase64 only once, when it creates
	 * the helper.
	 */
	public void initGooglePlayPurchases0(String base64PublicKey) {
		this.publicKeyBase64 = base64PublicKey;
	}

	/**
	 * Appends to the part stored by initGooglePlayPurchases0. If that method was not called, the
	 * field is still null and Java string concatenation puts the text "null" in front.
	 */
	public void initGooglePlayPurchases1(String base64PublicKey) {
		this.publicKeyBase64 += base64PublicKey;
	}

	@Override
	public void destroy() {
		// After dispose the field is cleared, so the next request goes through getHelper again and
		// builds and sets up a fresh helper.
		if (this.mHelper != null) {
			this.mHelper.dispose();
		}
		mHelper = null;
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when no helper exists, so the caller knows the result was not handled
		// here.
		return this.mHelper != null ? this.mHelper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	@Override
	public void makePurchase(final String product) {
		final IabHelper helper = this.getHelper();
		// On the very first call getHelper returns null because setup has only just started, so
		// the product is parked. Only one pending purchase is kept, and a later call replaces the
		// earlier product.
		if (helper != null && !this.mRequestInProgress) {
			this.performPurchaseRequest(helper, product);
		} else {
			this.mMakePurchasePending = product;
		}
	}

	@Override
	public void restorePurchases() {
		final IabHelper helper = this.getHelper();
		// As in makePurchase: the request is parked until setup finishes or the running request
		// completes; repeated calls just keep the flag true.
		if (helper != null && !this.mRequestInProgress) {
			this.performRestorePurchasesRequest(helper);
		} else {
			this.mRestorePurchasesPending = true;
		}
	}

	@Override
	public void consumePurchase(final String product) {
		final IabHelper helper = this.getHelper();
		// Only one pending consume is kept, and a later product replaces the earlier one.
		if (helper != null && !this.mRequestInProgress) {
			this.performConsumeRequest(helper, product);
		} else {
			this.mConsumePurchasePending = product;
		}
	}

	/**
	 * Returns the ready helper, or null while it is being created and set up
	 */
	private IabHelper getHelper() {
		IabHelper helper;
		// The first call creates the helper, starts setup and returns null so the caller parks its
		// request. The setup listener then either fails or starts whatever was parked.
		if (this.mHelper == null) {
			// create the helper, passing it our context and the public key to verify signatures with
			this.mHelper = new IabHelper(this.context, this.publicKeyBase64);
			// enable debug logging (for a production application, you should set this to false).
			this.mHelper.enableDebugLogging(true, "INAPP");
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh no, there was a problem.
						Log.d(TAG, "Problem setting up In-app Billing: " + result);
						// Dropping the failed helper means the next request creates and sets up a
						// new one instead of reusing it.
						mHelper.dispose();
						mHelper = null;
						// fail any pending request
						failPendingRequests();
					}
					else {
						// Hooray, IAB is fully set up!
						Log.d(TAG, "In-app Billing successfully setup!");
						// start any pending request
						performPendingRequests();
					}
				}
			});
			helper = null;
		} else {
			helper = this.mHelper;
		}
		return helper;
	}

	private void performPurchaseRequest(final IabHelper helper, final String product) {
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// The flag is cleared first so that performPendingRequests, called below, can
				// start the parked requests.
				mRequestInProgress = false;

				if (result.isFailure()) {
					Log.d(TAG, "Error purchasing: " + result);
					// A purchase the store says is already owned is reported as restored rather
					// than failed, but parked requests are still failed on both failure branches;
					// only full success starts them.
					if (result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
						onPurchaseFailed(product, result);
						failPendingRequests();
					} else {
						onPurchaseRestored(product);
						failPendingRequests();
					}
				} else {
					onPurchaseSucceded(product);
					performPendingRequests();
				}
			}
		};
		//show the pay screen
		this.mRequestInProgress = true;
		((Activity) GooglePlayInAppPurchase.this.context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The same request code must reach the helper through handleActivityResult,
					// which forwards the activity's results to it.
					final int requestCode = 1001;
					helper.launchPurchaseFlow(
							(Activity) GooglePlayInAppPurchase.this.context,
							product,
							requestCode,
							mPurchaseFinishedListener);
				} catch (Exception ex) {
					Log.d(TAG, "Purchase exception: " + ex.getMessage() + " caused by: " + ex.getCause());
				}
			}
		});
	}

	private void performRestorePurchasesRequest(final IabHelper helper) {
		IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				mRequestInProgress = false;

				if (result.isFailure()) {
					onRestorePurchasesFailed(result);
					failPendingRequests();
				} else {
					// Each owned purchase is reported as restored one at a time, then a single
					// restore_finished report follows, and only then do parked requests start.
					List<Purchase> list = inventory.getAllPurchases();
					for (Purchase p : list)
						onPurchaseRestored(p.getSku());
					onRestorePurchasesFinished();
					performPendingRequests();
				}
			}
		};
		this.mRequestInProgress = true;
		((Activity) GooglePlayInAppPurchase.this.context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					helper.queryInventoryAsync(mQueryFinishedListener);
				} catch (Exception ex) {
					Log.d(TAG, "RestorePurchases exception: " + ex.getMessage() + " caused by: " + ex.getCause());
				}
			}
		});
	}


	/**
	 * Consuming takes two asynchronous steps: an inventory query to find the Purchase for the
	 * product, then consumeAsync on it. mRequestInProgress covers both steps.
	 */
	private void performConsumeRequest(final IabHelper helper, final String product) {
		IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				mRequestInProgress = false;

				if (result.isFailure()) {
					onPurchaseFailed(product, result);
					failPendingRequests();
				}
				else {
					Purchase purchase = inventory.getPurchase(product);

					// When the product is not in the inventory, nothing is consumed and the
					// product is reported as failed with a locally made result.
					if (purchase != null) {
						IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								mRequestInProgress = false;

								if (result.isFailure()) {
									onPurchaseFailed(product, result);
									failPendingRequests();
								} else {
									onPurchaseConsumed(product);
									performPendingRequests();
								}
							}
						};

						// The query listener cleared the flag above, so it is set again for the
						// consume step.
						mRequestInProgress = true;
						try {
							GooglePlayInAppPurchase.this.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						}
						catch (Exception ex) {
							// Clearing the flag lets later requests start. No native report is
							// sent for this product in this case, only a log line.
							mRequestInProgress = false;
							Log.d(TAG, "performConsumeRequest/2 exception: " + ex.getMessage() + " caused by: " + ex.getCause());
						}
					}
					else {
						onPurchaseFailed(product, new IabResult(-1003, "performConsumeRequest: purchase not owned!"));
						failPendingRequests();
					}
				}
			}
		};
		this.mRequestInProgress = true;
		((Activity) GooglePlayInAppPurchase.this.context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					helper.queryInventoryAsync(mQueryFinishedListener);
				} catch (Exception ex) {
					mRequestInProgress = false;
					Log.d(TAG, "performConsumeRequest/1 exception: " + ex.getMessage() + " caused by: " + ex.getCause());
				}
			}
		});
	}

	/**
	 * Each parked request gets exactly one failed report with the same result, and its slot is
	 * emptied, always in the order purchase, restore, consume.
	 */
	private void failPendingRequests() {
		if (this.mMakePurchasePending != null) {
			final String product = this.mMakePurchasePending;
			this.mMakePurchasePending = null;
			onPurchaseFailed(product, new IabResult(-1008, "Failed to start pending transaction"));
		}
		if (this.mRestorePurchasesPending) {
			this.mRestorePurchasesPending = false;
			onRestorePurchasesFailed(new IabResult(-1008, "Failed to start pending transaction"));
		}
		if (this.mConsumePurchasePending != null) {
			final String product = this.mConsumePurchasePending;
			this.mConsumePurchasePending = null;
			onPurchaseFailed(product, new IabResult(-1008, "Failed to start pending transaction"));
		}
	}

	/**
	 * Starts parked requests in the order purchase, restore, consume. The perform methods do not
	 * check mRequestInProgress, so every filled slot is started in this one pass. getHelper
	 * returns the existing helper here because it is non-null on every path that calls this.
	 */
	private void performPendingRequests() {
		if (this.mMakePurchasePending != null) {
			final String product = this.mMakePurchasePending;
			this.mMakePurchasePending = null;
			this.performPurchaseRequest(this.getHelper(), product);// start pending transaction
		}
		if (this.mRestorePurchasesPending) {
			this.mRestorePurchasesPending = false;
			this.performRestorePurchasesRequest(this.getHelper());// start pending transaction
		}
		if (this.mConsumePurchasePending != null) {
			final String product = this.mConsumePurchasePending;
			this.mConsumePurchasePending = null;
			this.performConsumeRequest(this.getHelper(), product);
		}
	}


	/**
	 * Each report runs its native call on the nativeNotices thread, so the billing callback's
	 * thread is not held up by native code.
	 */
	protected static void onPurchaseSucceded(final String product) {
		Log.i(TAG, "onPurchaseSucceded. product=" + product);
		// Each report runs native code on the nativeNotices thread, so the listener's thread is not
		// blocked, and reports arrive in the order they were made.
		nativeNotices.execute(new Runnable() {
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "purchased", null);
			}
		});
	}

	protected static void onPurchaseFailed(final String product, final IabResult result) {
		Log.i(TAG, "onPurchaseFailed. product=" + product + " reason=" + result.getMessage());
		nativeNotices.execute(new Runnable() {
			public void run() {
				// A user cancellation is reported as cancelled with no message; every other
				// failure is reported as failed with the result's message.
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
					NativeInterface.nativeInAppPurchaseResult(product, "cancelled", null);
				}
				else {
					NativeInterface.nativeInAppPurchaseResult(product, "failed", result.getMessage());
				}
			}
		});
	}

	protected static void onPurchaseRestored(final String product) {
		Log.i(TAG, "onPurchaseRestored. product=" + product);
		nativeNotices.execute(new Runnable() {
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "restored", null);
			}
		});
	}

	protected static void onRestorePurchasesFailed(final IabResult result) {
		Log.i(TAG, "onRestorePurchasesFailed. reason=" + result.getMessage());
		nativeNotices.execute(new Runnable() {
			public void run() {
				// Restore results concern no single product, so the product passed to native code
				// is null.
				NativeInterface.nativeInAppPurchaseResult(null, "restore_failed", result.getMessage());
			}
		});
	}

	protected static void onRestorePurchasesFinished() {
		Log.i(TAG, "onRestorePurchasesFinished.");
		nativeNotices.execute(new Runnable() {
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(null, "restore_finished", null);
			}
		});
	}

	protected static void onPurchaseConsumed(final String product) {
		Log.i(TAG, "onPurchaseConsumed. product=" + product);
		// Sent only after consumeAsync reports success for a purchase found by the inventory
		// query.
		nativeNotices.execute(new Runnable() {
			public void run() {
				NativeInterface.nativeInAppPurchaseResult(product, "consumed", null);
			}
		});
	}
}
