// Stand-in for MagicWindow's deep-link SDK, which can't be had here.
package com.zxinsight;

import android.util.Log;

public class MagicWindowSDK {

	public static void initSDK(MWConfiguration configuration) {
		Log.i("MagicWindowSDK", "initSDK debug=" + configuration.debugModel);
	}
}
