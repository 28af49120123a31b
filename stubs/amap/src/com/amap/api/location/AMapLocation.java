/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (no registry serves that
 * SDK): an Android Location with the place LocationManagerProxy looked up in the POI data file.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String province;
	String city;
	String district;
	String street;
	String poiName;
	String adCode;
	AMapLocException exception = new AMapLocException(0);

	AMapLocation(Location _location) {
		super(_location);
	}

	AMapLocation(String _provider) {
		super(_provider);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/** The data file knows one road name per place: the street. */
	public String getRoad() {
		return street;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getAdCode() {
		return adCode;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
