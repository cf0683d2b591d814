/*
 * Stand-in for Google Play in-app billing's IabHelper: there is no store. It answers unpaid: a purchase
 * flow ends not paid unless a test has called setNextPurchasePaid. Listeners are called later on the main thread.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_CONSUME_FAILED = -1010;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// What the store remembers: owned purchases by SKU, for every helper in the process.
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static boolean sNextPurchasePaid = false;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The key is only logged, while the real helper keeps it to verify each purchase's
		// signature.
		Log.d(TAG, "IabHelper key \"" + base64PublicKey + "\"");
	}

	// Only a test calls this.
	public static void setNextPurchasePaid(boolean paid) {
		sNextPurchasePaid = paid;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void enableDebugLogging(boolean enable) {
		Log.d(TAG, "enableDebugLogging " + enable);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Log.d(TAG, "startSetup");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * No check is made that setup finished or dispose was not called, while the real helper throws
	 * IllegalStateException in both cases, here and in the purchase and consume calls.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Log.d(TAG, "queryInventory " + moreSkus);
		synchronized (sOwned) {
			return new Inventory(new LinkedHashMap<String, Purchase>(sOwned));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = queryInventory(true, null);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		Log.d(TAG, "launchPurchaseFlow " + sku + " " + requestCode + " " + extraData + " paid " + sNextPurchasePaid);
		Purchase purchase = null;
		IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		if (sNextPurchasePaid) {
			sNextPurchasePaid = false;
			purchase = new Purchase(sku, extraData);
			synchronized (sOwned) {
				sOwned.put(sku, purchase);
			}
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		final Purchase fPurchase = purchase;
		final IabResult fResult = result;
		post(new Runnable() {
			@Override
			public void run() {
				// The real helper calls this listener from handleActivityResult once the store
				// screen returns, not from a post.
				listener.onIabPurchaseFinished(fResult, fPurchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		boolean owned;
		synchronized (sOwned) {
			owned = purchase != null && sOwned.remove(purchase.getSku()) != null;
		}
		Log.d(TAG, "consumeAsync " + purchase + " owned " + owned);
		final IabResult result = owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume.")
				: new IabResult(IABHELPER_CONSUME_FAILED, "Item not owned.");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	// No store screen is opened, so no result belongs to this helper.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "handleActivityResult " + requestCode + " " + resultCode + " " + data);
		return false;
	}

	public void dispose() {
		// This only logs, while the real dispose unbinds the billing service.
		Log.d(TAG, "dispose");
	}
}
