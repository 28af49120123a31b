/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiResult (its server can't be
 * had): one page of a PoiSearch and the number of pages.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
	private final ArrayList<PoiItem> mPois;
	private final int mPageCount;

	PoiResult(ArrayList<PoiItem> _pois, int _pageCount) {
		mPois = _pois;
		mPageCount = _pageCount;
	}

	public ArrayList<PoiItem> getPois() {
		return mPois;
	}

	public int getPageCount() {
		return mPageCount;
	}
}
