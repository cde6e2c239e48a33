// Stand-in for MagicWindow's deep-link SDK, which can't be had here: the settings MagicWindowSDK.initSDK takes.
package com.zxinsight;

import android.content.Context;

public class MWConfiguration {

	boolean debugModel;

	public MWConfiguration(Context context) {
	}

	public MWConfiguration setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
		return this;
	}

	/** Page tracking and sharing are the SDK's, not this app's: nothing here keeps them. */
	public MWConfiguration setPageTrackWithFragment(boolean pageTrackWithFragment) {
		return this;
	}

	public MWConfiguration setSharePlatform(int sharePlatform) {
		return this;
	}
}
