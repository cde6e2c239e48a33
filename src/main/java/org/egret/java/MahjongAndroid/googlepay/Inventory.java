package org.egret.java.MahjongAndroid.googlepay;

import java.util.HashMap;
import java.util.Map;

/** The purchases owned, by sku. */
public class Inventory {

	final Map<String, Purchase> mPurchases = new HashMap<>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
