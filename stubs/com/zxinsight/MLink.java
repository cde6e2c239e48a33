// Stand-in for MagicWindow's deep-link SDK, which can't be had here. No page is registered for links
// in this app, so the router logs the link.
package com.zxinsight;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class MLink {

	private static MLink sInstance;

	public static synchronized MLink getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new MLink();
		}
		return sInstance;
	}

	public void router(Context context, Uri link) {
		Log.i("MLink", "router: no page for " + link);
	}
}
