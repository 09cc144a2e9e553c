/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served):
 * a location result; only the members the app calls.
 */
package com.baidu.location;

public class BDLocation {
	/**
	 * Only these two coordinates are held, unlike the SDK's BDLocation, which also reports
	 * accuracy, address and location type.
	 */
	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
