// Stand-in for WeChat's SDK, which can't be had here: a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

	public String transaction;

	/** The request's fields, as the WeChat app gets them. */
	public void toBundle(Bundle bundle) {
		bundle.putString("type", getClass().getName());
		bundle.putString("transaction", transaction);
	}
}
