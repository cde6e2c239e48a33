/*
 * Parses the Play Store's purchase JSON once, at construction. It keeps the raw text and the
 * signature as given, and reads out the product id and the token.
 */
package org.egret.java.MahjongAndroid.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase: the Play Store's purchase data and its signature. */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = json.optString("productId");
		// purchaseToken is read first, and token is the fallback. When neither field exists, the
		// token is the empty string.
		mToken = json.optString("purchaseToken", json.optString("token"));
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
