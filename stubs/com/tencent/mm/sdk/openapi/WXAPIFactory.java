// Stand-in for WeChat's SDK, which can't be had here: requests go to the WeChat app (com.tencent.mm) as
// an Intent with the request's fields.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Requests reach WeChat as a plain Intent; checkSignature is ignored, unlike WeChat's SDK, which
 * verifies the WeChat app's signature.
 */
public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_REQUEST = "com.tencent.mm.sdk.openapi.REQUEST";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mAppId = appId;

			@Override
			public boolean registerApp(String appId) {
				mAppId = appId;
				return isWeChatInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWeChatInstalled()) {
					return false;
				}
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				context.startActivity(new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
						.putExtra("appId", mAppId).putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			private boolean isWeChatInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}
}
