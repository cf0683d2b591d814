/* Stand-in for Google Play in-app billing's Purchase: a purchased SKU with its payload; no signature. */
package com.android.util;

import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return 0;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return "{\"productId\":" + JSONObject.quote(mSku) + ",\"purchaseState\":0,\"developerPayload\":"
				+ JSONObject.quote(mDeveloperPayload) + "}";
	}

	public String getSignature() {
		// This is always empty, while the real Purchase returns the store's signature of the
		// original JSON.
		return "";
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + getOriginalJson();
	}
}
