/*
 * Talks to the Play Store's billing service through its AIDL interface. startSetup binds the
 * service and keeps it in mService only when it reports in-app billing as supported, and every
 * later call needs mService. One operation runs at a time: flagStartAsync records its name in
 * mAsyncOperation and flagEndAsync clears it. Inventory queries and consumes run on new threads
 * and post their listener calls to the main thread. A purchase ends as an activity result, so the
 * caller must pass its onActivityResult data to handleActivityResult to finish the purchase and
 * free the helper.
 */
package org.egret.java.MahjongAndroid.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Google Play in-app billing over the Play Store's billing service (API version 3, one-time products).
 * Purchases keep the Play Store's signature: the game's server checks it with the app's public key.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Codes from -1001 on are the helper's own and travel in IabResult like the service's codes.
	 * IabResult counts only 0 as success.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_NOT_SET_UP = -1008;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Another operation has not ended yet. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	/**
	 * Name of the running operation, or null when none is running. It is read and written only in
	 * the synchronized flag methods.
	 */
	private String mAsyncOperation;
	/**
	 * The request code and listener of the pending purchase are set only when the buy page is
	 * launched. A non-null mPurchaseListener marks a purchase still waiting for its result.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	/** Binds the Play Store's billing service; the listener hears whether it supports in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Setting the package makes the bind intent explicit, so only the Play Store's service can
		// answer it.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("Billing service connected.");
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				// Starts as billing unavailable, so a null service reports code 3 to the listener.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (null != service) {
						response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Only a supported service is kept. Otherwise mService stays null, and later calls
				// either report not set up or throw.
				if (BILLING_RESPONSE_RESULT_OK == response) {
					mService = service;
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, calls behave as if setup never succeeded, until startSetup
				// runs again.
				mService = null;
			}
		};
		// When binding fails, onServiceConnected never runs, so the listener hears of the failure
		// here instead.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// Operations can't overlap. For example, consumeAsync during a pending purchase throws
		// "Can't start consume because launchPurchaseFlow is in progress."
		if (null != mAsyncOperation) {
			throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
		}
		mAsyncOperation = operation;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = null;
	}

	private void checkSetupDone(String operation) {
		// The query and consume methods throw here when not set up. launchPurchaseFlow reports
		// that case to its listener instead.
		if (null == mService) {
			throw new IllegalStateException("IabHelper is not set up. Can't perform " + operation);
		}
	}

	/** Asks the billing service for the purchases owned on a worker thread; the listener hears on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("queryInventory");
		// This comes after the setup check, so a throw there leaves no operation marked as
		// running.
		flagStartAsync("refresh inventory");
		new Thread(() -> {
			IabResult result;
			try {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory refresh: " + e);
			}
			// The flag is cleared before the post, so the listener may start another operation at
			// once.
			flagEndAsync();
			IabResult finalResult = result;
			// Only the response code of the query reaches the listener; the Inventory it gets is
			// empty.
			mMainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, new Inventory()));
		}).start();
	}

	/**
	 * Starts the Play Store's buy page for the sku for a result; handleActivityResult ends the flow. When
	 * not set up, or refused by the service, the listener hears of the failure at once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// This is checked before the flag is set, so the helper stays free after reporting the
		// failure.
		if (null == mService) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IabHelper is not set up"), null);
			return;
		}
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (BILLING_RESPONSE_RESULT_OK != response) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result returns to the activity's onActivityResult with requestCode. The
			// operation stays marked as running until handleActivityResult runs.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// This catch also covers a missing BUY_INTENT. The flag is cleared so a later
			// operation can start.
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent: " + e), null);
		}
	}

	/** Ends the purchase flow with the buy page's result: false for other request codes. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or with no purchase pending, are left for the caller
		// to handle.
		if (null == mPurchaseListener || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();
		// Any result code but RESULT_OK counts as cancelled. With RESULT_OK, null data is a bad
		// response, and data without RESPONSE_CODE counts as OK. For example, RESPONSE_CODE 7 is
		// passed on with no purchase.
		int response = Activity.RESULT_OK != resultCode ? IABHELPER_USER_CANCELLED
				: null == data ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		if (BILLING_RESPONSE_RESULT_OK == response) {
			try {
				// If the purchase JSON can't be parsed, the result becomes a bad response.
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (Exception e) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		// The message follows whether a Purchase was built. For example, a cancel reads "Purchase
		// failed (response: -1005)".
		listener.onIabPurchaseFinished(new IabResult(response, null == purchase ? "Purchase failed" : "Purchase successful"), purchase);
		return true;
	}

	/** Consumes the purchase on a worker thread, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(() -> {
			IabResult result;
			try {
				// The purchase token names the purchase to the service. Once consumed, the same
				// sku can be bought again.
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				result = new IabResult(response, "Consume " + purchase.getSku());
			} catch (Exception e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Consume: " + e);
			}
			flagEndAsync();
			IabResult finalResult = result;
			mMainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
		}).start();
	}
}
