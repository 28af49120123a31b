/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiResult (its server can't be
 * had): one page of a PoiSearch, the number of pages and the query that asked for it.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
	private final ArrayList<PoiItem> mPois;
	private final int mPageCount;
	private final PoiSearch.Query mQuery;

	PoiResult(ArrayList<PoiItem> _pois, int _pageCount, PoiSearch.Query _query) {
		mPois = _pois;
		mPageCount = _pageCount;
		mQuery = _query;
	}

	public PoiSearch.Query getQuery() {
		return mQuery;
	}

	public ArrayList<PoiItem> getPois() {
		return mPois;
	}

	public int getPageCount() {
		return mPageCount;
	}
}
