// Stand-in for the Baidu location SDK (a location device, not available here): one location fix.
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 61: GPS fix; 62: no fix. */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
