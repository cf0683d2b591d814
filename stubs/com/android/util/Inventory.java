/* Stand-in for Google Play in-app billing's Inventory: the owned purchases by SKU. */
package com.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
	/**
	 * This holds purchases only, while the real Inventory also holds SKU details.
	 */
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchases) {
		mPurchaseMap = purchases;
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> hookGetAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}
}
