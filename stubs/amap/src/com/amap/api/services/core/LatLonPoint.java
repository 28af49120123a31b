/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.LatLonPoint (its server can't be
 * had): a latitude/longitude pair.
 */
package com.amap.api.services.core;

public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double _latitude, double _longitude) {
		mLatitude = _latitude;
		mLongitude = _longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
