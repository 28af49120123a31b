/*
 * Searches AMap POIs by keyword in the chosen city and returns the picked place. LoadData sets up
 * the list with an empty row 0 and starts one location fix for it. The search key or Enter calls
 * doSearchPoi(0), pull-to-refresh repeats page 0, and load-more asks for the next page while
 * mPageCount allows. onPoiSearched ignores results whose query is not the latest mQuery, replaces
 * the rows after row 0 on page 0 and appends on later pages. The static locationResult and
 * placeResult build the result intent for this screen and for ChangeAddrActivity.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_SeachPoi;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.MyLoger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * POI搜索. Row 0 is the located place, then the places of an AMap PoiSearch for the keyword within
 * the city (extras in: selectedCityId, selectedCityName), paged. Returns resultCode 1 with city,
 * province, addr, note, lat, lng and cityId.
 */
public class CommSearchPoi extends BaseActivity implements AMapLocationListener, PoiSearch.OnPoiSearchListener {

	private final static String tag = CommSearchPoi.class.getSimpleName();

	private String selectedCityName;
	private String selectedCityId;
	/**
	 * The first NotifyListviewDataChanged reports the initial load; later calls report a refresh.
	 */
	private boolean mLoaddata;

	//页面控件
	private EditText etNavSearchContent;
	private PullDownView mPullDownView;

	//列表相关
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_SeachPoi mListItemAdapter;

	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Keyword of the last page-0 search, reused for later pages so text typed in the box meanwhile
	 * does not change paging.
	 */
	private String mKeyword;
	/**
	 * Latest query; onPoiSearched drops results for any other query, so a slower earlier search
	 * cannot mix into the list.
	 */
	private PoiSearch.Query mQuery;
	/**
	 * Total pages from the last accepted result; 0 before any search.
	 */
	private int mPageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_navsearch_pulldown);
	}

	@Override
	public void onCmdDataServiceConnected() {
		LoadData();
	}

	private void LoadData() {
		selectedCityName = getIntent().getStringExtra("selectedCityName");
		selectedCityId = getIntent().getStringExtra("selectedCityId");
		initPageElements();

		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		mAMapLocationManager.requestLocationData("lbs", -1, 10, this);
	}

	private void initPageElements() {
		RelativeLayout navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);

		etNavSearchContent = (EditText) findViewById(R.id.etNavSearchContent);
		etNavSearchContent.setHint(getResources().getString(R.string.hint_search_poi));
		etNavSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					doSearchPoi(0);
					MyCommanFunc.hideSoftKeyBoard(etNavSearchContent);
					return true;
				}
				return false;
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.mPullDownView);
		mListItem = new ArrayList<HashMap<String, Object>>();
		mListItem.add(new HashMap<String, Object>());
		mListItemAdapter = new MyListAdapter_SeachPoi(this, mListItem);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				if (mQuery != null)
					doSearchPoi(0);
				else
					NotifyListviewDataChanged(true);
			}

			public void onLoadMore() {
				// e.g. on page 0 of 3, 0+1<3 loads page 1; on page 2, 3<3 fails and load-more is
				// closed.
				if (mQuery != null && mQuery.getPageNum() + 1 < mPageCount)
					doSearchPoi(mQuery.getPageNum() + 1);
				else
					mPullDownView.notifyDidLoadMore(true);
			}
		});
		mPullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				doListItemClick(index);
			}
		});
		// Ends the initial loading state with no more data before any search.
		NotifyListviewDataChanged(true);
	}

	//在所选城市内搜索关键字, 翻页沿用上次的关键字
	private void doSearchPoi(int _pageNum) {
		if (_pageNum == 0)
			mKeyword = etNavSearchContent.getText().toString().trim();
		// An empty keyword closes both spinners without searching; on later pages mKeyword is
		// still the page-0 keyword.
		if (TextUtils.isEmpty(mKeyword)) {
			mPullDownView.notifyDidRefresh(true);
			mPullDownView.notifyDidLoadMore(true);
			return;
		}
		mQuery = new PoiSearch.Query(mKeyword, "", selectedCityName);
		// 20 places per page; the empty second argument leaves the category unset.
		mQuery.setPageSize(20);
		mQuery.setPageNum(_pageNum);
		PoiSearch poiSearch = new PoiSearch(this, mQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0 && result != null) {
			if (!mQuery.equals(result.getQuery()))
				return;
			mPageCount = result.getPageCount();
			if (mQuery.getPageNum() == 0) {
				while (mListItem.size() > 1)
					mListItem.remove(1);
			}
			for (PoiItem poiItem : result.getPois()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("poiItem", poiItem);
				mListItem.add(map);
			}
			// Only row 0 left means this search found no places.
			if (mListItem.size() == 1)
				Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
			// e.g. on page 1 of 2, 2>=2 reports no more data.
			NotifyListviewDataChanged(mQuery.getPageNum() + 1 >= mPageCount);
		} else {
			// Codes 27 and 32 get their own messages, and any other failure gets a generic one.
			if (rCode == 27)
				Toast.makeText(this, R.string.poi_no_network, Toast.LENGTH_SHORT).show();
			else if (rCode == 32)
				Toast.makeText(this, R.string.poi_error_key, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, R.string.poi_error_other, Toast.LENGTH_SHORT).show();
			// On failure the list is kept but the spinners are closed.
			NotifyListviewDataChanged(true);
		}
	}

	private void NotifyListviewDataChanged(boolean _isNoMoreData) {
		mListItemAdapter.notifyDataSetChanged();
		if (!mLoaddata) {
			mLoaddata = true;
			mPullDownView.notifyDidDataLoad(_isNoMoreData);
		} else
			mPullDownView.notifyDidRefresh(_isNoMoreData);
		mPullDownView.notifyDidLoadMore(_isNoMoreData);
	}

	private void doListItemClick(int _index) {
		if (_index >= mListItem.size())
			return;
		Intent intent;
		if (_index == 0) {
			AMapLocation loc = (AMapLocation) mListItem.get(0).get("getAMapLocation");
			if (loc == null)
				return;
			intent = locationResult(loc, selectedCityId);
		} else {
			PoiItem poiItem = (PoiItem) mListItem.get(_index).get("poiItem");
			// The POI title becomes note and its snippet becomes addr; its adCode supplies the
			// cityId when it has at least 4 characters.
			intent = placeResult(poiItem.getCityName(), poiItem.getProvinceName(), poiItem.getTitle(), poiItem.getSnippet(),
					poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), poiItem.getAdCode(), selectedCityId);
		}
		MyLoger.v(tag, ">>>选中地点 " + intent.getStringExtra("note"));
		setResult(1, intent);
		finish();
	}

	/** The located place as a result (row 0 here and in ChangeAddrActivity). */
	static Intent locationResult(AMapLocation _loc, String _cityId) {
		// addr is the district and street joined with no separator.
		return placeResult(_loc.getCity(), _loc.getProvince(), _loc.getPoiName(), _loc.getDistrict() + _loc.getStreet(),
				_loc.getLatitude(), _loc.getLongitude(), _loc.getAdCode(), _cityId);
	}

	/** A chosen place as a result; 城市ID取行政区编码前4位, without one it is _cityId. */
	static Intent placeResult(String _city, String _province, String _note, String _addr, double _lat, double _lng, String _adCode, String _cityId) {
		// e.g. adCode "123456" yields cityId "1234"; a null or shorter code uses _cityId, as with
		// saved addresses from ChangeAddrActivity.
		return new Intent().putExtra("city", _city).putExtra("province", _province).putExtra("note", _note).putExtra("addr", _addr)
				.putExtra("lat", _lat).putExtra("lng", _lng)
				.putExtra("cityId", _adCode != null && _adCode.length() >= 4 ? _adCode.substring(0, 4) : _cityId);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only one fix is used: stopLocation runs after the first callback, success or not.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			mListItem.get(0).put("getAMapLocation", amapLocation);
			mListItemAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "目前无法定位", Toast.LENGTH_SHORT).show();
		}
		stopLocation();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulled so the later call from onDestroy does nothing.
		mAMapLocationManager = null;
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}
}
