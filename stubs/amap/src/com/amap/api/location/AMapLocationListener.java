/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (no registry
 * serves that SDK): an Android LocationListener that also receives AMap fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation amapLocation);
}
