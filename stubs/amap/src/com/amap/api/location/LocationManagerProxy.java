/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (a device service
 * no registry serves): reports the last known position of Android's own LocationManager (GPS or
 * network provider, the newer one) and names the place after the nearest entry of the POI data file
 * (amapstub.PoiData). Each request gives one fix, delivered on the main thread; with no known
 * position the fix carries error code 1.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;

import amapstub.PoiData;

public class LocationManagerProxy {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context _context) {
		mContext = _context.getApplicationContext();
	}

	public static LocationManagerProxy getInstance(Context _context) {
		return new LocationManagerProxy(_context);
	}

	/** _provider ("lbs" = any), _minTime and _minDistance are taken as given; one fix follows. */
	public void requestLocationData(String _provider, long _minTime, float _minDistance, final AMapLocationListener _listener) {
		mListeners.add(_listener);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListeners.remove(_listener))
					_listener.onLocationChanged(locate());
			}
		});
	}

	public void removeUpdates(AMapLocationListener _listener) {
		mListeners.remove(_listener);
	}

	public void destroy() {
		mListeners.clear();
		mHandler.removeCallbacksAndMessages(null);
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = null;
			try {
				l = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no location permission: as no position
			}
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		if (best == null) {
			AMapLocation failed = new AMapLocation("lbs");
			failed.exception = new AMapLocException(1);
			return failed;
		}
		AMapLocation loc = new AMapLocation(best);
		JSONObject poi = PoiData.nearest(best.getLatitude(), best.getLongitude());
		if (poi != null) {
			loc.province = poi.optString("province");
			loc.city = poi.optString("city");
			loc.district = poi.optString("district");
			loc.street = poi.optString("street");
			loc.poiName = poi.optString("name");
			loc.adCode = poi.optString("adcode");
		}
		return loc;
	}
}
