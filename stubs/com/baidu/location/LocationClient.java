// Stand-in for Baidu's location SDK, which can't be had here: start() reports the device's last known
// position from Android's LocationManager, with city and address from Android's Geocoder when it has them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each start() reads cached fixes once, unlike Baidu's SDK, which runs its own positioning service
 * and can rescan periodically.
 */
public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Locates on a worker thread and reports on the main thread, unless stopped before. */
	public void start() {
		mStarted = true;
		new Thread(() -> {
			BDLocation location = locate();
			new Handler(Looper.getMainLooper()).post(() -> {
				if (mStarted) {
					for (BDLocationListener listener : mListeners) {
						listener.onReceiveLocation(location);
					}
				}
			});
		}).start();
	}

	public void stop() {
		// Here stop() only blocks a report not yet delivered, where Baidu's stops its location
		// service; a start() before delivery lets it through.
		mStarted = false;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location position = mOption.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			result.locType = BDLocation.TypeGpsLocation;
			if (null == position) {
				position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				result.locType = BDLocation.TypeNetWorkLocation;
			}
			if (null == position) {
				result.locType = 0;
				return result;
			}
			result.latitude = position.getLatitude();
			result.longitude = position.getLongitude();
			if (mOption.isNeedAddress && Geocoder.isPresent()) {
				List<Address> addresses = new Geocoder(mContext).getFromLocation(result.latitude, result.longitude, 1);
				if (null != addresses && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					result.city = address.getLocality();
					result.addrStr = address.getAddressLine(0);
				}
			}
		} catch (Exception e) {
			Log.e("LocationClient", "", e);
		}
		return result;
	}
}
