/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem (its server can't be had):
 * one place of the POI data file, as PoiSearch returns it.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private final String mProvinceName;
	private final String mCityName;
	private final String mAdCode;

	public PoiItem(LatLonPoint _point, String _title, String _snippet, String _provinceName, String _cityName, String _adCode) {
		mPoint = _point;
		mTitle = _title;
		mSnippet = _snippet;
		mProvinceName = _provinceName;
		mCityName = _cityName;
		mAdCode = _adCode;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	/** The place's name. */
	public String getTitle() {
		return mTitle;
	}

	/** The place's address. */
	public String getSnippet() {
		return mSnippet;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getAdCode() {
		return mAdCode;
	}
}
