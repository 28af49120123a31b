/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (its server can't be
 * had): a small working replacement that searches the POI data file (amapstub.PoiData) for places
 * of a city whose name or address holds the keyword, and returns one page of them. The answer comes
 * on the main thread with rCode 0 (success; an empty page when nothing matches).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONObject;

import java.util.ArrayList;

import amapstub.PoiData;

public class PoiSearch {
	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context _context, Query _query) {
		mQuery = _query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener _listener) {
		mListener = _listener;
	}

	public void searchPOIAsyn() {
		final Query q = mQuery;
		final OnPoiSearchListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPoiSearched(search(q), 0);
			}
		});
	}

	private static PoiResult search(Query _q) {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (JSONObject p : PoiData.all()) {
			if (PoiData.inCity(p, _q.mCity)
					&& (p.optString("name").contains(_q.mKeyword) || p.optString("address").contains(_q.mKeyword))) {
				found.add(new PoiItem(new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")), p.optString("name"),
						p.optString("address"), p.optString("province"), p.optString("city"), p.optString("adcode")));
			}
		}
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = _q.mPageNum * _q.mPageSize; i < found.size() && i < (_q.mPageNum + 1) * _q.mPageSize; i++)
			page.add(found.get(i));
		return new PoiResult(page, (found.size() + _q.mPageSize - 1) / _q.mPageSize, _q);
	}

	/** keyword, type (not used: the data file has no types) and city (name, citycode or adcode). */
	public static class Query {
		private final String mKeyword;
		private final String mCity;
		private int mPageSize = 20;
		private int mPageNum = 0;

		public Query(String _keyword, String _type, String _city) {
			mKeyword = _keyword == null ? "" : _keyword.trim();
			mCity = _city;
		}

		public void setPageSize(int _pageSize) {
			mPageSize = Math.max(1, _pageSize);
		}

		/** Pages count from 0. */
		public void setPageNum(int _pageNum) {
			mPageNum = Math.max(0, _pageNum);
		}

		public int getPageNum() {
			return mPageNum;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}
}
