/*
 * Lets the user pick a service address and hands it back to the caller. After the service
 * connects, the user id is read, the two commands are built, and LoadData runs. LoadData sets up
 * the list, starts one AMap location fix for row 0, loads the city list (from cache when present)
 * and, for a logged-in user, requests the first page of saved addresses. Both command responses
 * arrive as message 32770 and are tried against get_citylist first, then get_useraddrlist.
 * mListItem holds row 0 (key getAMapLocation) followed by rows keyed addrinfo. A tap builds the
 * result intent through CommSearchPoi's static helpers, and a place picked in CommSearchPoi is
 * passed straight back.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_ChangeAddr;
import com.rennenex.ngj.cmd.CmdB_GetCitylist;
import com.rennenex.ngj.cmd.CmdD_GetUseraddrlist;
import com.rennenex.ngj.cmd.resp.CmdRespB_GetCitylist;
import com.rennenex.ngj.cmd.resp.CmdRespD_GetUseraddrlist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_addrinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_cityinfo;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 修改服务地址. Row 0 is the located place, then the user's saved addresses of the selected city
 * (get_useraddrlist, paged); the search box opens CommSearchPoi. Extras in: selectedCityName,
 * selectedCityId. Returns resultCode 1 with cityId, note, addr, lat, lng, city and province; a saved
 * address's cityId is that of its own city in get_citylist.
 */
public class ChangeAddrActivity extends BaseActivity implements AMapLocationListener {

	private final static String tag = ChangeAddrActivity.class.getSimpleName();

	private String selectedCityName;
	private String selectedCityId;
	/**
	 * Null when not logged in; then the saved-address list is not refreshed and only row 0 is
	 * shown.
	 */
	private Long userId;
	/**
	 * False until the first NotifyListviewDataChanged, which reports the initial load instead of a
	 * refresh.
	 */
	private boolean mLoaddata;
	/**
	 * Request code for CommSearchPoi, matched in onActivityResult.
	 */
	private int flagSearchPoi = 100;

	//页面控件
	private PullDownView mPullDownView;

	//列表相关
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_ChangeAddr mListItemAdapter;

	private LocationManagerProxy mAMapLocationManager;

	private CmdD_GetUseraddrlist mCmdGetUseraddrlist;
	private CmdB_GetCitylist mCmdGetCitylist;
	/**
	 * Replaced only when get_citylist returns code 0; a tap whose city lookup gives null uses
	 * selectedCityId instead.
	 */
	private ArrayList<CmdRespMetadata_cityinfo> mCityList = new ArrayList<CmdRespMetadata_cityinfo>();

	private ChangeAddrActivityHandler mMsgHandler;
	static class ChangeAddrActivityHandler extends Handler {
		WeakReference<ChangeAddrActivity> mActivity;

		public ChangeAddrActivityHandler(ChangeAddrActivity activity) {
			mActivity = new WeakReference<ChangeAddrActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity is collected are dropped.
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_navsearch_pulldown);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// Order matters: userId and the commands must exist before LoadData, which may send
		// requests at once; the commands read mUserBaseInfo, filled by readBaseUserdata just
		// before this callback.
		readUserConfigdata();
		createCmdList();
		LoadData();
	}

	private void readUserConfigdata() {
		if (isLogin() && mCmdDataServiceBinder.getUserInfo() != null)
			userId = mCmdDataServiceBinder.getUserInfo().userid;
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new ChangeAddrActivityHandler(this);
		mCmdGetUseraddrlist = new CmdD_GetUseraddrlist();
		// Page commands use the subclass seqid range, separate from BaseActivity's auth commands.
		mCmdGetUseraddrlist.setSeqidRange(65537, 131071);
		mCmdGetUseraddrlist.setRespdataObj(new CmdRespD_GetUseraddrlist());
		mCmdGetUseraddrlist.setUserid(mUserBaseInfo.loginid);
		mCmdGetCitylist = new CmdB_GetCitylist();
		mCmdGetCitylist.setSeqidRange(65537, 131071);
		mCmdGetCitylist.setRespdataObj(new CmdRespB_GetCitylist());
		mCmdGetCitylist.setUserid(mUserBaseInfo.loginid);
	}

	private void LoadData() {
		selectedCityName = getIntent().getStringExtra("selectedCityName");
		selectedCityId = getIntent().getStringExtra("selectedCityId");
		initPageElements();

		// 第0行: 当前定位
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Row 0 is filled once: onLocationChanged calls stopLocation after its first callback.
		mAMapLocationManager.requestLocationData("lbs", -1, 10, this);

		procCmdGetCitylistLoad();
		// With no user, NotifyListviewDataChanged(true, true) ends the loading state with no more
		// data.
		if (userId != null)
			procCmdGetUseraddrlistRefresh();
		else
			NotifyListviewDataChanged(true, true);
	}

	private void initPageElements() {
		RelativeLayout navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);

		// 搜索框只作入口, 点击进入POI搜索页
		EditText etNavSearchContent = (EditText) findViewById(R.id.etNavSearchContent);
		etNavSearchContent.setHint(getResources().getString(R.string.input_your_location));
		etNavSearchContent.setFocusable(false);
		etNavSearchContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoSearchPoi();
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.mPullDownView);
		mListItem = new ArrayList<HashMap<String, Object>>();
		// Empty placeholder for the located place; it stays at index 0 and is filled in
		// onLocationChanged.
		mListItem.add(new HashMap<String, Object>());
		mListItemAdapter = new MyListAdapter_ChangeAddr(mMyApplication, mListItem);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				if (userId != null)
					procCmdGetUseraddrlistRefresh();
				else
					NotifyListviewDataChanged(true, true);
			}

			public void onLoadMore() {
				// Paging reuses the last address query; see procCmdGetUseraddrlistNextpage for
				// when nothing is sent.
				procCmdGetUseraddrlistNextpage();
			}
		});
		mPullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				doListItemClick(index);
			}
		});
	}

	private void gotoSearchPoi() {
		Intent intent = new Intent();
		intent.setClass(this, CommSearchPoi.class);
		intent.putExtra("selectedCityId", selectedCityId);
		intent.putExtra("selectedCityName", selectedCityName);
		startActivityForResult(intent, flagSearchPoi);
	}

	private void doListItemClick(int _index) {
		// Taps past the list end are ignored; row 0 without a fix and an address without lat or
		// lng also do nothing.
		if (_index >= mListItem.size())
			return;
		Intent intent;
		if (_index == 0) {
			AMapLocation loc = (AMapLocation) mListItem.get(0).get("getAMapLocation");
			if (loc == null)
				return;
			intent = CommSearchPoi.locationResult(loc, selectedCityId);
		} else {
			CmdRespMetadata_addrinfo addrinfo = (CmdRespMetadata_addrinfo) mListItem.get(_index).get("addrinfo");
			if (addrinfo == null || addrinfo.lat == null || addrinfo.lng == null)
				return;
			// e.g. an address whose city name matches a get_citylist entry gets that entry's id;
			// otherwise selectedCityId. placeResult gets a null adCode here, so it uses this id.
			String cityId = CommSelectCity.cityIdOf(mCityList, addrinfo.city);
			intent = CommSearchPoi.placeResult(addrinfo.city, addrinfo.province, addrinfo.note, addrinfo.addr, addrinfo.lat, addrinfo.lng, null, cityId != null ? cityId : selectedCityId);
		}
		setResult(1, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);
		// 搜索页选中的地点直接作为结果返回
		if (requsetCode == flagSearchPoi && resultCode == 1 && intent != null) {
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null location or a non-zero AMap error code shows a toast; either way updates stop
		// after this callback.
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
		// Nulled so the call from onDestroy after an earlier stop does nothing.
		mAMapLocationManager = null;
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
		// After a re-auth (such as one started by isNeedProcAuth), the address list is
		// re-requested from page 0.
		if (_isSucess && userId != null)
			procCmdGetUseraddrlistRefresh();
	}

	//get_citylist 全国城市(CommSelectCity 所存缓存): 常用地址只带城市名, 其城市号由此取
	private void procCmdGetCitylistLoad() {
		mCmdGetCitylist.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
		mCmdGetCitylist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
		Message cmdMsg = mCmdGetCitylist.makeCmdRequestMessage(mMsgHandler, null, null, "1", null, 1, mUserBaseInfo.lastlogintime);
		// When getCache returns a stored response it is handled at once and no request is sent.
		MsgCmdNetdataResp msgCmdNetdataResp = mCmdGetCitylist.getCache(getContentResolver(), cmdMsg);
		if (msgCmdNetdataResp == null)
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
		else
			procCmdGetCitylistResp(msgCmdNetdataResp);
	}

	private boolean procCmdGetCitylistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		if (!mCmdGetCitylist.checkMsgCmdResp(_msgCmdNetdataResp))
			return false;
		mCmdGetCitylist.parserResponse(_msgCmdNetdataResp.bytedata);
		CmdRespB_GetCitylist resp = mCmdGetCitylist.getRespdataObj();
		// A non-zero code keeps the previous list.
		if (resp.respcode == 0)
			mCityList = resp.citylist;
		// True means the message belonged to get_citylist, so OnMessageHandler does not try it as
		// an address list.
		return true;
	}

	private void procCmdGetUseraddrlistRefresh() {
		if (mCmdDataServiceBinder == null)
			return;
		mCmdGetUseraddrlist.setCmdRequestUrl("http://cmdsvr.example/ngjclientsvr.php?type=0");
		mCmdGetUseraddrlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_SERVER_CRYPTO_KEY");
		Message cmdMsg = mCmdGetUseraddrlist.makeCmdRequestMessage(mMsgHandler, null, null, userId, null, 0, System.currentTimeMillis());
		mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
		MyLoger.i("cmddata", mCmdGetUseraddrlist.toRequestString());
	}

	private void procCmdGetUseraddrlistNextpage() {
		// With no binder, or no next-page message from makeCmdRequestNextpage, nothing is sent and
		// the load-more state is just closed.
		Message cmdMsg = mCmdDataServiceBinder == null ? null : mCmdGetUseraddrlist.makeCmdRequestNextpage(mMsgHandler);
		if (cmdMsg != null)
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
		else
			mPullDownView.notifyDidLoadMore(false);
	}

	private boolean procCmdGetUseraddrlistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		if (!mCmdGetUseraddrlist.checkMsgCmdResp(_msgCmdNetdataResp))
			return false;
		mCmdGetUseraddrlist.parserResponse(_msgCmdNetdataResp.bytedata);
		CmdRespD_GetUseraddrlist resp = mCmdGetUseraddrlist.getRespdataObj();
		MyLoger.d("respdata", resp.toString());
		// Session errors go to BaseActivity, which may re-auth and later call onProcAuthComplete;
		// here only the spinners are stopped.
		if (isNeedProcAuth(resp.respcode)) {
			NotifyListviewDataChanged(false, true);
			return false;
		}
		if (resp.respcode == 0) {
			// 第0页替换已存地址(保留定位行), 其后追加
			if (mCmdGetUseraddrlist.getCurrPage() == 0) {
				while (mListItem.size() > 1)
					mListItem.remove(1);
			}
			if (resp.useraddrlist != null && resp.useraddrlist.size() != 0) {
				for (CmdRespMetadata_addrinfo addrinfo : resp.useraddrlist) {
					// 常用地址只带城市名: 如POI搜索, 只列本页城市的地址
					if (!TextUtils.equals(addrinfo.city, selectedCityName))
						continue;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("addrinfo", addrinfo);
					mListItem.add(map);
				}
				// The page counter advances whenever the server returned rows, even if all were in
				// other cities; e.g. a page of 10 addresses elsewhere adds no rows but moves to
				// the next page. An empty page reports no more data instead.
				mCmdGetUseraddrlist.addCurrPage();
				NotifyListviewDataChanged(true, false);
			} else {
				NotifyListviewDataChanged(true, true);
			}
		} else {
			// Other error codes show a toast and leave the list as it was.
			Toast.makeText(this, MyCommanFunc.parseErrorCodeCommon(resp.respcode), Toast.LENGTH_SHORT).show();
			NotifyListviewDataChanged(false, true);
		}
		return true;
	}

	/**
	 * @param _isSuccess 是否成功接收到数据
	 * @param _isNoMoreData 是否需要隐藏"更多"按钮
	 */
	private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData) {
		// The adapter is notified only on success, but the pull-down state is updated in every
		// case; _isNoMoreData true hides load-more.
		if (_isSuccess)
			mListItemAdapter.notifyDataSetChanged();
		if (!mLoaddata) {
			mLoaddata = true;
			mPullDownView.notifyDidDataLoad(_isNoMoreData);
		} else
			mPullDownView.notifyDidRefresh(_isNoMoreData);
		mPullDownView.notifyDidLoadMore(_isNoMoreData);
	}

	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
		case 32770: {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			// get_citylist is tried first; only a response that is not its own is parsed as an
			// address list.
			if (!procCmdGetCitylistResp(msgCmdNetdataResp))
				procCmdGetUseraddrlistResp(msgCmdNetdataResp);
			break;
		}
		}
	}
}
