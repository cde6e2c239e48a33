// Stand-in for WeChat's SDK, which can't be had here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the request to the WeChat app: false when it is not installed. */
	boolean sendReq(BaseReq req);
}
