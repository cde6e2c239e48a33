// Stand-in for the Jubao pay SDK, a billing service that can't be had here: it starts the payment page
// for the order and never answers paid.
package com.zab.lib;

import android.app.Activity;
import android.content.Intent;

public class FWUtil {

	public static final int REQUEST_PAY = 0x4a42;
	public static final String ACTION_PAY = "com.zab.lib.action.PAY";

	public static void pay(Activity activity, String roleid, String goodName, String gameOrder, String amount) {
		Intent intent = new Intent(ACTION_PAY)
				.putExtra("roleid", roleid)
				.putExtra("goodName", goodName)
				.putExtra("gameOrder", gameOrder)
				.putExtra("amount", amount);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}

	/** The message to show for the payment page's result; null for other request codes. */
	public static String callback(int requestCode, int resultCode, Intent data) {
		if (REQUEST_PAY != requestCode) {
			return null;
		}
		return Activity.RESULT_CANCELED == resultCode ? "支付已取消" : "支付未完成";
	}
}
