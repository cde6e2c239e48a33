/*
 * Passes listener registration, options, start and stop straight to one LocationClient.
 * getDefaultLocationClientOption only builds an option with GPS on and the address requested. That
 * option takes effect only once it is handed to setLocationOption.
 */
package org.egret.java.MahjongAndroid.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** One position, with its address, to the registered listeners at each start. */
public class LocationService {

	private final LocationClient mClient;

	public LocationService(Context context) {
		mClient = new LocationClient(context);
	}

	public void registerListener(BDLocationListener listener) {
		mClient.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		mClient.unRegisterLocationListener(listener);
	}

	public void setLocationOption(LocationClientOption option) {
		mClient.setLocOption(option);
	}

	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		return option;
	}

	public void start() {
		mClient.start();
	}

	public void stop() {
		mClient.stop();
	}
}
