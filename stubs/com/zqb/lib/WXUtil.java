// Stand-in for the WeChat pay helper library, which can't be had here.
package com.zqb.lib;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WXUtil {

	/** Asks WeChat to pay the prepaid order: false when WeChat is not installed. */
	public static boolean pay(IWXAPI api, String appId, String partnerId, String prepayId, String packageValue,
			String nonceStr, String timeStamp, String sign) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		return api.sendReq(req);
	}
}
