// Stand-in for Baidu's location SDK, which can't be had here: what LocationClient is to do.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	boolean isNeedAddress;

	/** GPS first, else the network's position. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** City and address from the Geocoder. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
