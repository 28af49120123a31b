/*
 * Fills a city picker once the data service is connected: the nationwide city list comes from the
 * command cache or the network, is sorted by pinyin and appended below three fixed rows, while
 * AMap is asked for a location to fill the located-city row. Network replies come back through a
 * handler that holds the activity weakly and are parsed in procCmdGetCitylistResp. The located
 * name and the sorted list arrive in either order, and showLocatedCity joins them whenever both
 * exist. A side bar of letters jumps through the same list, and a click either returns the city or
 * saves it to the user's settings.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_SelectCity;
import com.rennenex.ngj.cmd.CmdB_GetCitylist;
import com.rennenex.ngj.cmd.resp.CmdRespB_GetCitylist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_cityinfo;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.CommSelectCitySideBar;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 城市选择. Rows: [0] title 定位城市, [1] the located city, [2] title 热门城市, [3..] the cities of
 * get_citylist sorted by pinyin.
 * pageFlag 0 (StartActivity) and 1 (MainActivity) save the city in the user's settings; 0 then goes
 * on to the gesture lock, 1 returns resultCode 1. pageFlag 2 returns cityId/cityName only.
 */
public class CommSelectCity extends BaseActivity implements AMapLocationListener {

	private final static String tag = CommSelectCity.class.getSimpleName();

	/**
	 * Static, so it lasts across instances in the process. It turns true after the first
	 * successful list, and from then on loads pass lastlogintime as the cache time instead of the
	 * current time.
	 */
	private static boolean isFristLoaddata = false;

	private int pageFlag;
	/**
	 * Stays null until a location callback brings a city name. The name is stored with its last
	 * character removed, which is the form cityIdOf compares against.
	 */
	private String locatedCityName;

	//页面控件
	private ListView mListView;
	private TextView tvLetter;
	private MyProgressView mMyProgressView;

	//列表相关
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_SelectCity mListItemAdapter;
	/**
	 * Starts empty, so a location fix that comes before the list finds no id and the row keeps a
	 * null cityid.
	 */
	private ArrayList<CmdRespMetadata_cityinfo> mCityList = new ArrayList<CmdRespMetadata_cityinfo>();

	private LocationManagerProxy mAMapLocationManager;

	private CmdB_GetCitylist mCmdGetCitylist;

	private CommSelectCityHandler mMsgHandler;
	/**
	 * Keeps only a weak reference, so messages posted after the activity is gone are dropped
	 * rather than delivered.
	 */
	static class CommSelectCityHandler extends Handler {
		WeakReference<CommSelectCity> mActivity;

		public CommSelectCityHandler(CommSelectCity activity) {
			mActivity = new WeakReference<CommSelectCity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_select_city);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// createCmdList must run first, because LoadData goes on to procCmdGetCitylistLoad, which
		// uses mCmdGetCitylist and mMsgHandler.
		createCmdList();
		LoadData();
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new CommSelectCityHandler(this);
		mCmdGetCitylist = new CmdB_GetCitylist();
		mCmdGetCitylist.setSeqidRange(65537, 131071);
		mCmdGetCitylist.setRespdataObj(new CmdRespB_GetCitylist());
		mCmdGetCitylist.setUserid(mUserBaseInfo.loginid);
	}

	private void LoadData() {
		// Read before initPageElements, which hides the back button when pageFlag is 0.
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initPageElements();
		procCmdGetCitylistLoad();

		// 定位当前城市
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// The result arrives in onLocationChanged(AMapLocation). That method stops location after
		// its first call, so only one result is ever used.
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
		// 首次启动没有上一页
		if (pageFlag == 0)
			navBtnLeft.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.navTitle)).setText(getResources().getString(R.string.select_city));

		// Rows 0 to 2 always exist before any city row. They carry a null cityid, which
		// doListItemClick treats as not selectable.
		mListItem = new ArrayList<HashMap<String, Object>>();
		mListItem.add(makeRow("定位城市", null));
		mListItem.add(makeRow(getResources().getString(R.string.locating), null));
		mListItem.add(makeRow("热门城市", null));
		mListView = (ListView) findViewById(R.id.mListView);
		mListItemAdapter = new MyListAdapter_SelectCity(this, mListItem);
		mListView.setAdapter(mListItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				doListItemClick(index);
			}
		});

		// 字母索引条和提示字母, 加在列表之上
		FrameLayout layList = (FrameLayout) mListView.getParent();
		// Converts the dp sizes below to pixels. For example, at density 2 the side bar is 60 px
		// wide.
		float density = getResources().getDisplayMetrics().density;
		CommSelectCitySideBar sideBar = new CommSelectCitySideBar(this);
		// Two header entries come first, then A to Z. The side bar passes the entry's index to
		// doLetterTouch, which maps indexes 0 and 1 to the header rows.
		String[] letters = new String[28];
		letters[0] = "定位城市";
		letters[1] = "热门城市";
		for (int i = 0; i < 26; i++)
			letters[i + 2] = String.valueOf((char) ('A' + i));
		sideBar.setShowString(letters);
		sideBar.setOnLetterTouchListener(new CommSelectCitySideBar.OnLetterTouchListener() {
			public void onLetterTouch(String str, int i) {
				doLetterTouch(str, i);
			}

			public void onActionUp() {
				tvLetter.setVisibility(View.GONE);
			}
		});
		layList.addView(sideBar, new FrameLayout.LayoutParams((int) (30 * density), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		tvLetter = new TextView(this, null, 0, R.style.city_list_letter_index);
		tvLetter.setVisibility(View.GONE);
		// A centred overlay that shows the touched letter. It is hidden again on onActionUp.
		layList.addView(tvLetter, new FrameLayout.LayoutParams((int) (80 * density), (int) (80 * density), Gravity.CENTER));

		LinearLayout mColumnListLayout = (LinearLayout) findViewById(R.id.columnListLayout);
		// Wraps the list area. Refresh repeats the load. Cancel marks the command cancelled and
		// shows the same state (1, 6, false) that a failed response shows.
		mMyProgressView = new MyProgressView(this, mColumnListLayout, layList) {
			@Override
			public void onClickRefresh() {
				procCmdGetCitylistLoad();
			}

			@Override
			public void onClickCancel() {
				mCmdGetCitylist.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}
		};
	}

	/**
	 * Uses the same "cityinfo" key as the rows built from the server list, so the adapter reads
	 * header rows and city rows alike.
	 */
	private HashMap<String, Object> makeRow(String _name, String _cityid) {
		CmdRespMetadata_cityinfo cityinfo = new CmdRespMetadata_cityinfo();
		cityinfo.cityname = _name;
		cityinfo.cityid = _cityid;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cityinfo", cityinfo);
		return map;
	}

	private static String getPinyin(CmdRespMetadata_cityinfo _cityinfo) {
		// Prefers citypy2 when it is not empty, otherwise citypy1. A null value becomes "" so
		// sorting and startsWith never see null. Uppercasing matches the A–Z letters of the side
		// bar.
		String py = !TextUtils.isEmpty(_cityinfo.citypy2) ? _cityinfo.citypy2 : _cityinfo.citypy1;
		return py == null ? "" : py.toUpperCase();
	}

	//索引条: 定位城市→第0行, 热门城市→第2行, 字母→首个拼音以该字母开头的城市
	private void doLetterTouch(String _str, int _index) {
		tvLetter.setText(_str);
		tvLetter.setVisibility(View.VISIBLE);
		// Index 0 selects row 0 and index 1 selects row 2 (1 × 2).
		if (_index < 2) {
			mListView.setSelection(_index * 2);
			return;
		}
		// Scans from row 3, the first city row. Because the rows are sorted by the same pinyin,
		// the first match is the start of that letter's block. If no city starts with the letter,
		// the list does not move.
		for (int i = 3; i < mListItem.size(); i++) {
			if (getPinyin((CmdRespMetadata_cityinfo) mListItem.get(i).get("cityinfo")).startsWith(_str)) {
				mListView.setSelection(i);
				return;
			}
		}
	}

	private void doListItemClick(int _index) {
		// Header rows 0 and 2, and any index past the end, do nothing.
		if (_index == 0 || _index == 2 || _index >= mListItem.size())
			return;
		CmdRespMetadata_cityinfo cityinfo = (CmdRespMetadata_cityinfo) mListItem.get(_index).get("cityinfo");
		// Row 1 has no id while locating, after a failure, or when the located city is not in the
		// list. The toast only appears once a city name has actually been located.
		if (TextUtils.isEmpty(cityinfo.cityid)) {
			if (locatedCityName != null)
				Toast.makeText(this, locatedCityName + "暂未开通服务", Toast.LENGTH_SHORT).show();
			return;
		}
		MyLoger.v(tag, ">>>选择城市 " + cityinfo.cityname + " pageFlag=" + pageFlag);
		// pageFlag 2 returns the choice without touching the saved settings.
		if (pageFlag == 2) {
			Intent intent = new Intent();
			intent.putExtra("cityId", cityinfo.cityid);
			intent.putExtra("cityName", cityinfo.cityname);
			setResult(1, intent);
			finish();
			return;
		}

		// 保存当前城市到用户配置
		mUserSettingInfo.currcity_id = cityinfo.cityid;
		mUserSettingInfo.currcity_name = cityinfo.cityname;
		mCmdDataServiceBinder.saveUserSettingInfo(mUserSettingInfo);
		readBaseUserdata();
		if (pageFlag == 0) {
			startActivity(new Intent(this, GestureLockActivity.class));
		} else {
			setResult(1);
		}
		finish();
	}

	/** Row 1: the located city, with its id when get_citylist has it. */
	private void showLocatedCity() {
		// Called both after a location fix and after the list loads, so whichever of the two
		// arrives second fills in the city id.
		if (locatedCityName == null)
			return;
		mListItem.set(1, makeRow(locatedCityName, cityIdOf(mCityList, locatedCityName)));
		mListItemAdapter.notifyDataSetChanged();
	}

	/** The id get_citylist gives for a city name, with or without its last character; null when none. */
	static String cityIdOf(List<CmdRespMetadata_cityinfo> _cityList, String _cityName) {
		// Compares with each list name both as it is and with its last character removed, so a
		// list entry "广州市" matches the located "广州". The first match in sorted order wins.
		for (CmdRespMetadata_cityinfo c : _cityList)
			if (TextUtils.equals(_cityName, c.cityname) || TextUtils.equals(_cityName, MyCommanFunc.removeLastChatFromCityName(c.cityname)))
				return c.cityid;
		return null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix counts only when it is non-null, has error code 0 and has a non-empty city.
		// Otherwise row 1 shows the failure text and locatedCityName is left as it was.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0 && !TextUtils.isEmpty(amapLocation.getCity())) {
			locatedCityName = MyCommanFunc.removeLastChatFromCityName(amapLocation.getCity());
			showLocatedCity();
		} else {
			mListItem.set(1, makeRow("定位失败", null));
			mListItemAdapter.notifyDataSetChanged();
		}
		// Called on both success and failure, so there is exactly one location callback per page.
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
		// Runs from both onLocationChanged and onDestroy. Setting the field to null afterwards
		// makes the second call do nothing.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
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

	//get_citylist 全国城市
	private void procCmdGetCitylistLoad() {
		// Does nothing until the service binder exists. The refresh button can call this again
		// later.
		if (mCmdDataServiceBinder == null)
			return;
		mMyProgressView.show(1, 3, true);

		long cacheValidtime;
		// The current time is used only until a load has succeeded in this process.
		if (isFristLoaddata)
			cacheValidtime = mUserBaseInfo.lastlogintime;
		else
			cacheValidtime = System.currentTimeMillis();
		mCmdGetCitylist.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
		mCmdGetCitylist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
		Message cmdMsg = mCmdGetCitylist.makeCmdRequestMessage(mMsgHandler, null, null, "1", null, 1, cacheValidtime);
		// On a cache hit the response is handled at once and no network request is sent. On a
		// miss, the reply reaches OnMessageHandler through mMsgHandler.
		MsgCmdNetdataResp msgCmdNetdataResp = mCmdGetCitylist.getCache(getContentResolver(), cmdMsg);
		if (msgCmdNetdataResp == null) {
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetCitylist.toRequestString());
		} else {
			procCmdGetCitylistResp(msgCmdNetdataResp);
		}
	}

	private boolean procCmdGetCitylistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		// A false result from the check means the response is ignored with no change to the UI.
		// Callers do not read the return value.
		if (!mCmdGetCitylist.checkMsgCmdResp(_msgCmdNetdataResp))
			return false;
		mCmdGetCitylist.parserResponse(_msgCmdNetdataResp.bytedata);
		CmdRespB_GetCitylist resp = mCmdGetCitylist.getRespdataObj();
		MyLoger.d("respdata", resp.toString());
		// Response codes that need authentication are handed to isNeedProcAuth, and the list is
		// left unchanged.
		if (isNeedProcAuth(resp.respcode))
			return false;
		if (resp.respcode == 0) {
			isFristLoaddata = true;
			// The list is copied before sorting, so resp.citylist keeps its order.
			mCityList = new ArrayList<CmdRespMetadata_cityinfo>(resp.citylist);
			Collections.sort(mCityList, new Comparator<CmdRespMetadata_cityinfo>() {
				public int compare(CmdRespMetadata_cityinfo a, CmdRespMetadata_cityinfo b) {
					return getPinyin(a).compareTo(getPinyin(b));
				}
			});
			// Drops the city rows from any earlier load, so a refresh replaces them instead of
			// adding duplicates. The three header rows are kept.
			while (mListItem.size() > 3)
				mListItem.remove(3);
			for (CmdRespMetadata_cityinfo cityinfo : mCityList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cityinfo", cityinfo);
				mListItem.add(map);
			}
			showLocatedCity();
			mListItemAdapter.notifyDataSetChanged();
			mMyProgressView.dismiss();
		} else {
			Toast.makeText(this, MyCommanFunc.parseErrorCodeCommon(resp.respcode), Toast.LENGTH_SHORT).show();
			// A failure shows the refresh state, from which onClickRefresh can retry.
			mMyProgressView.show(1, 6, false);
		}
		return true;
	}

	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
		// Only this message code is handled; any other code is ignored.
		case 32770: {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			procCmdGetCitylistResp(msgCmdNetdataResp);
			break;
		}
		}
	}
}
