/*
 * Drives the home map screen. Once the command-data service connects, it reads the user's city,
 * builds the shop-list and my-service-list command objects, wires the views and sets up the map.
 * Enabling the map's location layer starts location updates through activate. Each successful
 * location result stores the coordinates and street, then sends a shop-list request. Its reply,
 * routed back through a weak-referenced Handler, refills retShopList, redraws the markers and
 * chains a my-service-list request for a logged-in user. Each shop marker's title holds that
 * shop's index in retShopList, which links marker clicks and image replies back to the list.
 * Results from child screens update the city, the address or a pending new-order flag.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdC_GetShoplist;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdRespC_GetShoplist;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.WidgetFiveStarView;
import com.rennenex.ngj.ui.WidgetMainAddr;
import com.rennenex.ngj.ui.WidgetMainServiceInfo;
import com.rennenex.ngj.ui.WidgetMainToolBar;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.ImgUtils;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own location source, AMap location listener and marker click listener. setUpMap
 * registers it with the map, the map calls activate and deactivate, and the location manager
 * delivers results to onLocationChanged(AMapLocation).
 */
public class MainActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

	private static String tag = "MainActivity";

	/** 这里认为R Meta 数据是初始加载,否则为下拉刷新 */
	private static boolean isFristLoaddata = false;
	/**
	 * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
	 * always show the toast, because the current time minus 0 is far above the 5-second window.
	 */
	private long mFirstKeyExitTime = 0;

	/* 控件 */
	private RelativeLayout navBtnLeft;
	private RelativeLayout navBtnRight;

	// 城市名称显示控件
	private TextView txtCityName;
	// 加载状态
	private ViewGroup layLoading;

	private WidgetMainAddr widgetMainAddr;
	private WidgetMainToolBar widgetMainToolBar;
	private WidgetMainServiceInfo widgetMainServiceInfo;
	private ImageView imgMyLocation;

	// util
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	private MapView mapView;

	// all marker
	ArrayList<CmdRespMetadata_shopinfo> retShopList;

	// 高德地图
	private AMap aMap;
	/**
	 * Last successful location result; null until one arrives, and both the right nav button and
	 * the my-location button test it before acting.
	 */
	private AMapLocation getAMapLocation = null;
	/**
	 * Boxed Doubles so null can mean no position yet; set either by a location result or by an
	 * address-change result, then sent with shop-list requests and passed to child screens.
	 */
	private Double getLatitude;
	private Double getLongitude;
	private String getStreet;// 街道、兴趣点、门址
	/**
	 * userCityName and userCityId come from the user settings, with built-in defaults; userCityId
	 * is sent with every shop-list request.
	 */
	private String userCityName;
	private String userCityId;
	/**
	 * City name from the last location result, after MyCommanFunc.removeLastChatFromCityName has
	 * been applied; it stays null until a location result arrives and is handed to the
	 * address-change screen.
	 */
	private String gpsCityName;

	// 定位
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Map callback received in activate and cleared in deactivate; while it is null,
	 * onLocationChanged ignores every result.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	// 当前业务类型
	private int currentServiceType = 0;

	private ArrayList<CmdRespMetadata_myserviceinfo> myservicelist;

	/* startActivityForResult 请求码 */
	private int flagSelectCity = 100;
	/**
	 * Request codes that onActivityResult compares against to tell which child screen returned.
	 */
	private int flagSeekLocker = 200;
	private int flagServiceRader = 300;
	private int flagChangeAddr = 400;
	private int flagShopDetail = 500;

	/**
	 * 如果有新订单，当首次列表提交成功，就自动跳转到服务进度界面(ServiceRaderActivity)
	 */
	private boolean hasNewOrder = false;

	/**
	 * Copies the city name and id from the settings only when they are non-empty, so an empty
	 * setting keeps the previous value; if a value is still empty afterwards, a built-in default
	 * is used. It needs mCmdDataServiceBinder, so it only runs after the service connects.
	 */
	private void readUserConfigdata() {
		if (!TextUtils.isEmpty(mCmdDataServiceBinder.getUserSettingInfo().currcity_name)) {
			userCityName = mCmdDataServiceBinder.getUserSettingInfo().currcity_name;
		}
		if (!TextUtils.isEmpty(mCmdDataServiceBinder.getUserSettingInfo().currcity_id)) {
			userCityId = mCmdDataServiceBinder.getUserSettingInfo().currcity_id;
		}

		if (TextUtils.isEmpty(userCityName))
			userCityName = "广州";
		if (TextUtils.isEmpty(userCityId))
			userCityId = "4401";

	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		mMyApplication.removeActivity(this);
		mMyApplication.setMainActivity(this);

	}

	/**
	 * Order matters: the city must be read before any request uses userCityId, and createCmdList
	 * must build the handler and commands before LoadData enables location, whose results
	 * immediately send requests.
	 */
	@Override
	public void onCmdDataServiceConnected() {

		
		readUserConfigdata();
		createCmdList();
		LoadData();
	}

	/**
	 * Builds the handler that every request is given as its reply target, so all command and image
	 * replies reach OnMessageHandler. Both commands get the same sequence-id range and the
	 * logged-in user's id.
	 */
	private void createCmdList() {

		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new MainActivityHandler(this);

		mCmdGetShoplist = new CmdC_GetShoplist();
		mCmdGetShoplist.setSeqidRange(0x10001, 0x1ffff);
		mCmdGetShoplist.setRespdataObj(new CmdRespC_GetShoplist());
		mCmdGetShoplist.setUserid(mUserBaseInfo.loginid);

		mCmdGetMyservicelist = new CmdE_GetMyservicelist();
		mCmdGetMyservicelist.setSeqidRange(0x10001, 0x1ffff);
		mCmdGetMyservicelist.setRespdataObj(new CmdRespE_GetMyservicelist());
		mCmdGetMyservicelist.setUserid(mUserBaseInfo.loginid);

		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}

	private void LoadData() {
		initMyElements();
	}

	/**
	 * Besides finding views and attaching listeners, this replaces retShopList and myservicelist
	 * with new empty lists, so calling it again after a city change discards the earlier shops.
	 */
	private void initMyElements() {

		// 点击事件
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				navBtnLeftPressed();
			}
		});

		navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				navBtnRightPressed();
			}
		});
		txtCityName = (TextView) findViewById(R.id.txtCityName);
		txtCityName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtCityNamePressed();
			}
		});

		layLoading = (ViewGroup) findViewById(R.id.layLoading);
		// setOnClickListener marks the view clickable even with a null listener, so the loading
		// overlay takes taps instead of letting them reach the map beneath it.
		layLoading.setOnClickListener(null);

		// 商铺列表初始化
		retShopList = new ArrayList<CmdRespMetadata_shopinfo>();

		widgetMainAddr = (WidgetMainAddr) findViewById(R.id.widgetMainAddr);
		widgetMainAddr.setOnWidgetMainAddrListener(new WidgetMainAddr.WidgetMainAddrListener() {
			@Override
			public void onWidgetMainAddrListenerClicked() {
				doWidgetMainAddrListenerClicked();
			}
		});

		widgetMainToolBar = (WidgetMainToolBar) findViewById(R.id.widgetMainToolBar);
		widgetMainToolBar.setOnWidgetMainToolBarListener(new WidgetMainToolBar.WidgetMainToolBarListener() {

			@Override
			public void onWidgetToolBarSeekLockServerPressed() {
				doWidgetToolBarSeekLockServerPressed();
			}

			@Override
			public void onWidgetToolBarOrderListPressed() {
				doWidgetToolBarOrderListPressed();
			}

			@Override
			public void onWidgetMainToolTriSelect(int _index) {
				doWidgetMainToolTriSelect(_index);
			}
		});

		widgetMainServiceInfo = (WidgetMainServiceInfo) findViewById(R.id.widgetMainServiceInfo);
		// Stays hidden until a non-empty service list arrives.
		widgetMainServiceInfo.setVisibility(View.GONE);
		myservicelist = new ArrayList<CmdRespMetadata_myserviceinfo>();


		imgMyLocation = (ImageView) findViewById(R.id.imgMyLocation);
		imgMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onImgMyLocationClicked();
			}
		});

		// 初始化地图控制器对象
		initMapView();

	}

	/**
	 * 在导航条上 显示用户设置的 城市名<br/>
	 * 1. 初始化时，读取文件，填上数据<br/>
	 * 2.执行城市选择Activity 返回后，显示城市名<br/>
	 */
	private void showCityName() {

		// Only updates the text when both the name and the id are present; otherwise the current
		// text, such as the dash set on a location failure, is left as it is.
		if (!TextUtils.isEmpty(userCityName) && !TextUtils.isEmpty(userCityId))
			txtCityName.setText(userCityName);

	}

	/**
	 * 定位成功
	 */
	private void doWithGpsSusseed() {
		// Runs on every successful location result, so each new position sends a fresh shop-list
		// request and the markers are redrawn when its reply arrives.
		showCityName();
		// 设置本次定位的结果显示在首页
		widgetMainAddr.showAddressString(getStreet);
		// 根据定位请求商铺列表
		procCmdGetShoplistLoad();

	}

	/**
	 * 定位失败
	 */
	private void doWithGpsFailed() {
		// The loading overlay is hidden here because no shop-list reply will come to hide it in
		// showShopInfo.
		Toast.makeText(this, "目前无法定位", Toast.LENGTH_SHORT).show();
		layLoading.setVisibility(View.GONE);
		txtCityName.setText("—");
		widgetMainAddr.showAddressString("—");
	}

	private void onImgMyLocationClicked() {

		// Does nothing until a location result exists. It re-centres on that result rather than on
		// an address chosen through the address-change screen.
		if (getAMapLocation != null) {
			LatLng latlng = new LatLng(getAMapLocation.getLatitude(), getAMapLocation.getLongitude());
			showCurrentPosition(latlng);
		}

	}

	/**
	 * 商铺列表返回后刷新地图上的标注
	 */
	private void showShopInfo() {
		// Every marker on the map, on screen or not, is cleared first so repeated responses do
		// not stack duplicates; the position marker is added again below.
		clearAllMarkerOnMap();
		// getLatitude and getLongitude come from a successful fix or from an address-change
		// result; until then they are null and the position is not shown.
		if (getLatitude != null && getLongitude != null) {
			LatLng latlng = new LatLng(getLatitude, getLongitude);
			showCurrentPosition(latlng);
		}
		showShopMarker(); // 显示商铺Marker
		// Apart from a location failure, this is the only place the loading overlay is hidden.
		layLoading.setVisibility(View.GONE);// 隐藏加载页面
	}

	/**
	 * 清空地图上所有的标注
	 */
	private void clearAllMarkerOnMap() {
		if (aMap != null) {
			// clear removes every marker from the map, including the current-position marker,
			// which is why showShopInfo adds that marker again.
			aMap.clear();
		}
	}

	/**
	 * 显示当前位置的，对其进行放大
	 * 
	 * @param _latlng
	 *            经纬度经纬度类
	 */
	private void showCurrentPosition(LatLng _latlng) {
		// 添加当前位置Marker
		addCuttentPositionMarker(_latlng);
		// 缩放当前位置
		CameraUpdate updatePosition = CameraUpdateFactory.changeLatLng(_latlng);
		// The pan is animated, while the zoom to level 13 is applied immediately through
		// moveCamera.
		aMap.animateCamera(updatePosition);
		CameraUpdate updateZoom = CameraUpdateFactory.zoomTo(13);
		aMap.moveCamera(updateZoom);

	}

	/**
	 * 前5个商铺显示带图片的高亮Marker，其余显示普通Marker
	 */
	private void showShopMarker() {
		// Example: with 8 shops, indices 0 to 4 get highlighted view markers that may download
		// photos, and indices 5 to 7 get the plain pin icon.
		if (retShopList != null && retShopList.size() > 0) {
			for (int i = 0; i < retShopList.size(); i++) {
				if (i < 5) {
					addOneHighLightMarker(i, true, null);
				} else {
					addOneNormalMarker(i);
				}
			}
		}
	}

	/**
	 * 添加一个高亮的Marker
	 * 
	 * @param arrIndex
	 *            数组的索引
	 * @param getNetImg
	 *            是否从网络获取图片
	 * @param bmp
	 */
	private void addOneHighLightMarker(int arrIndex, boolean getNetImg, Bitmap bmp) {

		// The bounds check makes a late image reply for an index that no longer exists, after the
		// list has shrunk, do nothing.
		if (retShopList != null && retShopList.size() > arrIndex) {
			CmdRespMetadata_shopinfo shopinfo = retShopList.get(arrIndex);

			if (shopinfo != null) {
				LatLng latlng = new LatLng(shopinfo.rz_lat, shopinfo.rz_lng);
				// 初始化一个View，用来生成MarkerView
				View view = getLayoutInflater().inflate(R.layout._map_marker_view, null);
				// 店铺名
				TextView tvMapMarkerShopName = (TextView) view.findViewById(R.id.tvMapMarkerShopName);
				tvMapMarkerShopName.setText(shopinfo.rz_name);
				// 五星评论
				WidgetFiveStarView tvMapMarkerFiveStar = (WidgetFiveStarView) view.findViewById(R.id.tvMapMarkerFiveStar);
				tvMapMarkerFiveStar.setMyRateStars(shopinfo.comment_stars);
				// 店铺图标
				MyImageView imgMapMarkerShopPhoto = (MyImageView) view.findViewById(R.id.imgMapMarkerShopPhoto);
				// The default picture is set first, so the marker still renders when the shop has
				// no photo or its download has not finished.
				imgMapMarkerShopPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_134_134));
				if (!TextUtils.isEmpty(shopinfo.photo)) {

					// On the first draw getNetImg is true, so a download is requested and the
					// default picture is shown. The image reply calls back with false and the
					// bitmap, which draws the photo. Any other combination, including false with a
					// null bitmap, requests a download.
					if (!getNetImg && bmp != null) {
						imgMapMarkerShopPhoto.setImageBitmap(bmp);
					} else {
						// 开启异步线程来加载图片
						procImgLoader(arrIndex, shopinfo.photo);
					}
				}

				// 生成BitmapDescriptor对象 并说明这个marker不支持拖拽及仅显示该mark的窗口
				BitmapDescriptor bmMarker = BitmapDescriptorFactory.fromView(view);
				Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).title("").icon(bmMarker).draggable(false));
				// The title is replaced with the list index as text, for example "3".
				// onMarkerClick and procImgLoaderResp parse it back to find the shop.
				marker.setTitle(String.valueOf(arrIndex));
			}
		}
	}

	/**
	 * 添加普通Marker
	 * 
	 * @param arrIndex
	 */
	private void addOneNormalMarker(int arrIndex) {

		if (retShopList != null && retShopList.size() > arrIndex) {
			CmdRespMetadata_shopinfo shopinfo = retShopList.get(arrIndex);

			if (shopinfo != null) {
				LatLng latlng = new LatLng(shopinfo.rz_lat, shopinfo.rz_lng);
				Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).title(shopinfo.rz_name)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_dt_sjbz)).draggable(true));
				// The shop-name title set in the options is overwritten with the list index, the
				// same way as for highlighted markers.
				marker.setTitle(String.valueOf(arrIndex));
			}
		}
	}

	/**
	 * 添加当前位置Marker
	 */
	private void addCuttentPositionMarker(LatLng _latlng) {
		Marker marker = aMap.addMarker(new MarkerOptions().position(_latlng).title(null).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_gps_location))
				.draggable(true));
		// A null title marks this as the position marker: image matching skips it, and
		// onMarkerClick does nothing for it.
		marker.setTitle(null);
	}

	// 市场Marker点击监听事件
	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning true consumes the click in every case, so the map's own marker-click behaviour
		// never runs. A non-empty title is the shop's index in retShopList.
		String strMarkerTitle = marker.getTitle();
		if (!TextUtils.isEmpty(strMarkerTitle)) {

			// The index refers to the current retShopList; showShopInfo redraws every marker after
			// the list is refilled, which keeps indexes and markers in step.
			int getIndex = Integer.valueOf(strMarkerTitle);

			doWithMarkerClicked(getIndex);
		}

		MyLoger.v(tag, "对marker标注点点击响应事件>>> strMarkerTitle=" + strMarkerTitle);
		return true;

	}

	/**
	 * 标注点被点击
	 * 
	 * @param _getIndex
	 *            商铺在列表中的索引
	 */
	private void doWithMarkerClicked(int _getIndex) {

		// Opens the shop detail screen with the shop object plus the current service type, city
		// and position; its result can set hasNewOrder.
		if (retShopList != null && retShopList.size() > _getIndex) {
			CmdRespMetadata_shopinfo shopinfo = retShopList.get(_getIndex);

			if (shopinfo != null) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ShopDetailActivity.class);
				intent.putExtra("shopid", shopinfo.shopid);
				intent.putExtra("currentServiceType", currentServiceType);// 业务类型

				intent.putExtra("getLatitude", getLatitude);
				intent.putExtra("getLongitude", getLongitude);
				intent.putExtra("getCity", userCityName);
				intent.putExtra("getCityCode", userCityId);
				intent.putExtra("getStreet", getStreet);

				Bundle data = new Bundle();
				data.putSerializable("shopinfo", shopinfo);

				intent.putExtras(data);

				startActivityForResult(intent, flagShopDetail);
			}
		}
	}

	private void navBtnLeftPressed() {

		// 如果用户还没登录，就毕弹出登录界面
		if (!isLogin()) {
			showLoginActivity();
		} else {

			Intent intent = new Intent();
			intent.setClass(MainActivity.this, UserCentreActivity.class);
			intent.putExtra("userCityName", userCityName);
			intent.putExtra("userCityId", userCityId);
			startActivity(intent);
		}

	}

	/**
	 * 导航条 右边按钮 点击事件<br>
	 */
	private void navBtnRightPressed() {
		MyLoger.v(tag, "导航条 右边按钮 点击事件");

		// 当定位不为空，启动商铺界面
		if (getAMapLocation == null) {
			// This needs a real location result: an address chosen through the address-change
			// screen alone leaves getAMapLocation null, and this toast is shown.
			Toast.makeText(this, "目前无法获取您的位置", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MainListActivity.class);
			intent.putExtra("getCity", userCityName);
			intent.putExtra("getCityCode", userCityId);
			intent.putExtra("getStreet", getStreet);

			intent.putExtra("getLatitude", getLatitude);
			intent.putExtra("getLongitude", getLongitude);
			intent.putExtra("currentServiceType", currentServiceType);

			startActivity(intent);
		}

	}

	/**
	 * 城市名称Text 点击事件
	 */
	private void txtCityNamePressed() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, CommSelectCity.class);

		intent.putExtra("pageFlag", 1);
		startActivityForResult(intent, flagSelectCity);
	}

	/**
	 * 首页地址点击事件
	 */
	private void doWidgetMainAddrListenerClicked() {
		MyLoger.v(tag, "首页地址点击事件");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, ChangeAddrActivity.class);
		// Passes the city name from the location result, which stays null until one arrives,
		// together with the city id from the user settings.
		intent.putExtra("selectedCityName", gpsCityName);
		intent.putExtra("selectedCityId", userCityId);
		// 更新导航条的修改后的地址信息
		startActivityForResult(intent, flagChangeAddr);
	}

	/**
	 * 我要下单按钮点击事件
	 */
	private void doWidgetToolBarSeekLockServerPressed() {

		// 如果用户还没登录，就毕弹出登录界面
		if (isLogin()) {
			MyLoger.v(tag, "我要锁匠" + currentServiceType);

			Intent intent = new Intent();
			intent.setClass(MainActivity.this, OrderInputActivity.class);
			intent.putExtra("currentServiceType", currentServiceType);
			// 将用户当前的城市代码、地址、经纬度传递给下单界面
			intent.putExtra("userCityId", userCityId);
			intent.putExtra("userAddress", getStreet);
			intent.putExtra("getLatitude", getLatitude);
			intent.putExtra("getLongitude", getLongitude);
			// The order screen's result can set hasNewOrder, which later opens the service
			// progress screen.
			startActivityForResult(intent, flagSeekLocker);

		} else {
			showLoginActivity();
		}
	}

	/**
	 * 订单按钮点击事件
	 */
	private void doWidgetToolBarOrderListPressed() {
		if (isLogin()) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, OrderListActivity.class);
			startActivity(intent);
		} else {
			showLoginActivity();
		}
	}

	/**
	 * 三角按钮点击事件
	 * 
	 * @param _index
	 */
	private void doWidgetMainToolTriSelect(int _index) {

		// 如果两次点击的按钮是同一个就 不刷新，只有在不同的情况下再次加载数据
		if (_index != currentServiceType) {
			// The selected index becomes the service type sent with shop-list requests and passed
			// to child screens; reloading through the Refresh variant always uses the current
			// time.
			currentServiceType = _index;
			// 点击按钮后，数据加载到地图上
			procCmdGetShoplistRefresh();
		}

	}

	private void showLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this,LoginActivity.class);
		intent.putExtra("userCityName", userCityName);
		intent.putExtra("userCityId", userCityId);
		startActivity(intent);
	}

	/**
	 * 显示服务信息
	 */
	private void showWidgetMainServiceInfo() {
		// The row listener is attached again on every call, replacing the previous one.
		widgetMainServiceInfo.initWidgetMainServiceInfo(myservicelist);
		widgetMainServiceInfo.setOnWidgetMainServiceInfoListener(new WidgetMainServiceInfo.WidgetMainServiceInfoListener() {

			@Override
			public void onListRowClicked(int _index) {
				doServiceListRowClicked(_index);
			}
		});

		widgetMainServiceInfo.setVisibility(View.VISIBLE);

		// 或，是否需要自动跳转到服务进度界面
		decideToShowRaderPage();
	}

	/**
	 * 或，是否需要自动跳转到服务进度界面
	 */
	private void decideToShowRaderPage() {
		// The flag is used once: it is cleared before navigating, so later service-list replies do
		// not open the progress screen again. Only the first entry, index 0, is opened.
		if (hasNewOrder) {
			hasNewOrder = false;

			if (myservicelist != null && myservicelist.size() > 0) {

				doServiceListRowClicked(0);// 显示进度（第一个）
			}
		}
	}

	/**
	 * 显示服务进度
	 * 
	 * @param _index
	 */
	private void doServiceListRowClicked(int _index) {

		// An index outside the list, or a null entry, is ignored.
		if (myservicelist != null && myservicelist.size() > _index) {
			CmdRespMetadata_myserviceinfo myserviceinfo = myservicelist.get(_index);
			if (myserviceinfo != null) {

				MyLoger.v(tag, ">>>doServiceListRowClicked" + _index);

				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ServiceRaderActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("myserviceinfo", myserviceinfo);

				intent.putExtras(data);

				startActivityForResult(intent, flagServiceRader);
			}
		}
	}

	/*------------------ 地图模块 根据数据显示地图样式 ------------------*/

	/**
	 * 初始化地图控制器
	 */
	private void initMapView() {

		// Runs only once: on later LoadData calls aMap is already set, so getMap and setUpMap are
		// skipped.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置地图
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_gps_location));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.WHITE);// 设置圆形的边框颜色
		// An alpha of 0 makes the accuracy circle's fill fully transparent, so only its white
		// border shows.
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// The location source must be registered before setMyLocationEnabled(true) below, which
		// starts location through this activity's activate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		// 设置我的位置的显示
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// On the first resume the binder is still null, so the refresh only runs when the user
		// returns to this screen. It then reloads the user data and the service list with the
		// current time.
		super.onResume();
		mapView.onResume();
		if (mCmdDataServiceBinder != null) {
			readBaseUserdata();
			procCmdGetMyservicelistRefresh();
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// deactivate stops location updates and discards the manager while the screen is paused; a
		// later activate call creates a new one.
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/*********************** 定位 ***********************/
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

	/**
	 * 高德定位回调，定位成功后保存位置信息并请求商铺列表
	 * 
	 * @param amapLocation
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Results are dropped while mListener is null or the result is null. An error code of 0
		// means success; forwarding the result to mListener updates the map's location layer.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);

				// 保存最新的获取的地址信息
				getAMapLocation = amapLocation;
				gpsCityName = getAMapLocation.getCity();
				// The city name is passed through MyCommanFunc.removeLastChatFromCityName before
				// it is stored.
				gpsCityName = MyCommanFunc.removeLastChatFromCityName(gpsCityName);
				// The POI name of the result becomes the street shown on the address widget and
				// sent to child screens.
				getStreet = getAMapLocation.getPoiName();
				getLatitude = getAMapLocation.getLatitude();
				getLongitude = getAMapLocation.getLongitude();

				doWithGpsSusseed();

			} else {
				Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());

				doWithGpsFailed();
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once per activation, so repeated activate calls just replace
		// the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，距离间隔10米
			mAMapLocationManager.requestLocationData("lbs", -1, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the manager after destroying it lets the next activate call build a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 信息窗口
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	/**
	 * 信息窗口内容
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/*------------------ 综合逻辑开始 ------------------*/

	/** 商铺列表 指令 对象 **/
	private CmdC_GetShoplist mCmdGetShoplist;
	/** 首页订单刷新，指令 对象 **/
	private CmdE_GetMyservicelist mCmdGetMyservicelist;
	/** 指令与图片回执的处理Handler **/
	private MainActivityHandler mMsgHandler;

	/**
	 * 由"首页"进行加载
	 */
	private void procCmdGetShoplistLoad() {
		// The flag chooses the cache-validity time passed to the request: while it is false the
		// current time is used, and when it is true the user's last login time is used.
		if (mCmdDataServiceBinder != null) {
			// 提交指令请求数据
			long cacheValidtime;

			if (!isFristLoaddata)
			{
				cacheValidtime = System.currentTimeMillis();// 系统时间
			} else {
				// 用户登录时候的时间
				cacheValidtime = mUserBaseInfo.lastlogintime;
			}

			mCmdGetShoplist.setCmdRequestUrl("https://api.example/clientsvr.php?type=0");
			// The token fields are read at each send, so every request uses the token values
			// current at that moment.
			mCmdGetShoplist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "APP_SECRET_KEY");
			// Sends the city id, the current service type and the stored coordinates. The reply
			// arrives later through mMsgHandler and is handled in procCmdGetShoplistResp.
			Message cmdMsg = mCmdGetShoplist.makeCmdRequestMessage(mMsgHandler, null, null, userCityId, currentServiceType, getLatitude, getLongitude,
					cacheValidtime);

			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetShoplist.toRequestString());
		}
	}

	/**
	 * 由"首页地址修改"界面，导航回来后进行的加载（）不能启用缓存
	 */
	private void procCmdGetShoplistRefresh() {
		// The same request as procCmdGetShoplistLoad, except that the current time is always
		// passed as the cache-validity time.
		if (mCmdDataServiceBinder != null) {
			mCmdGetShoplist.setCmdRequestUrl("https://api.example/clientsvr.php?type=0");
			mCmdGetShoplist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "APP_SECRET_KEY");
			Message cmdMsg = mCmdGetShoplist.makeCmdRequestMessage(mMsgHandler, null, null, userCityId, currentServiceType, getLatitude, getLongitude,
					System.currentTimeMillis());// 当前时间

			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetShoplist.toRequestString());
		}
	}

	/**
	 * Returns true only when the message belongs to this command and needs no auth handling. When
	 * it returns false, OnMessageHandler offers the message to the service-list parser.
	 */
	private boolean procCmdGetShoplistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean bIsThisHandled = false;

		if (mCmdGetShoplist.checkMsgCmdResp(_msgCmdNetdataResp)) {

			mCmdGetShoplist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetShoplist.getRespdataObj().toString());
			if (!isNeedProcAuth(((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).respcode)) {
				bIsThisHandled = true;

				// 请求指令成功后，需要对 成员变量内的原有数据清空
				if (retShopList != null && retShopList.size() > 0)
					retShopList.clear();

				// Code 0 fills the list, redraws the map and chains the service-list request;
				// codes 3 and 19 are ignored silently; any other code shows an error dialog.
				if (((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).respcode == 0) {
					// 填充数据
					if (((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).shoplist != null
							&& ((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).shoplist.size() > 0) {
						// Entries are copied one by one into retShopList, so the marker indexes
						// refer to this list rather than to the response object.
						for (int i = 0; i < ((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).shoplist.size(); i++) {
							retShopList.add(((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).shoplist.get(i));
						}

					}
					// 地图显示商铺 Marker
					showShopInfo();
					// 如果用户已经登录，请求我的服务列表
					procCmdGetMyservicelistLoad();

				} else if (((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).respcode == 3 || ((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).respcode == 19) {
					// 超时，或服务器维护
				} else {
					// 数据错误
					DialogUtil.showDialog(MainActivity.this, "提交失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).respcode), false);
				}
			}
		}

		return bIsThisHandled;
	}

	/**
	 * 商铺列表加载后，请求我的服务列表
	 */
	private void procCmdGetMyservicelistLoad() {
		// 请求指令前清空 widget
		widgetMainServiceInfo.setVisibility(View.GONE);

		// The widget is hidden before the request and shown again only when a non-empty service
		// list arrives.
		long cacheValidtime;

		if (!isFristLoaddata)
		{
			cacheValidtime = System.currentTimeMillis();
		} else {
			cacheValidtime = mUserBaseInfo.lastlogintime;
		}

		if (mCmdDataServiceBinder != null) {
			// A missing user info or a userid of 0 counts as not logged in: no request is sent,
			// and the widget stays hidden.
			if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserInfo() != null && mCmdDataServiceBinder.getUserInfo().userid != 0) {
				mCmdGetMyservicelist.setCmdRequestUrl("https://api.example/clientsvr.php?type=0");
				mCmdGetMyservicelist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
						mTokenInfo.secretkey, true, "APP_SECRET_KEY");
				Message cmdMsg = mCmdGetMyservicelist.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, cacheValidtime);

				mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
				MyLoger.i("cmddata", mCmdGetMyservicelist.toRequestString());
			}

		}
	}

	/**
	 * 回到首页时刷新我的服务列表，不使用缓存
	 */
	private void procCmdGetMyservicelistRefresh() {
		// Same as procCmdGetMyservicelistLoad, but it always passes the current time as the
		// cache-validity time; onResume calls it.
		widgetMainServiceInfo.setVisibility(View.GONE);

		if (mCmdDataServiceBinder != null) {
			if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserInfo() != null && mCmdDataServiceBinder.getUserInfo().userid != 0) {
				mCmdGetMyservicelist.setCmdRequestUrl("https://api.example/clientsvr.php?type=0");
				mCmdGetMyservicelist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
						mTokenInfo.secretkey, true, "APP_SECRET_KEY");
				Message cmdMsg = mCmdGetMyservicelist.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, System.currentTimeMillis());

				mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
				MyLoger.i("cmddata", mCmdGetMyservicelist.toRequestString());
			}

		}
	}

	/**
	 * Returns true for a handled reply. myservicelist is cleared only when a non-empty list
	 * arrives; an empty reply hides the widget but keeps the old entries in memory.
	 */
	private boolean procCmdGetMyservicelistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean bIsThisHandled = false;
		if (mCmdGetMyservicelist.checkMsgCmdResp(_msgCmdNetdataResp)) {

			mCmdGetMyservicelist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetMyservicelist.getRespdataObj().toString());
			if (!isNeedProcAuth(((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).respcode)) {
				bIsThisHandled = true;

				if (((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).respcode == 0) {
					if (((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).myservicelist != null
							&& ((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).myservicelist.size() > 0) {
						// 请求数据到达后 清空历史数据
						if (myservicelist != null && myservicelist.size() > 0)
							myservicelist.clear();

						for (int i = 0; i < ((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).myservicelist.size(); i++) {
							CmdRespMetadata_myserviceinfo myserviceinfo = ((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).myservicelist.get(i);
							myservicelist.add(myserviceinfo);
						}
						// 更新UI页面数据
						showWidgetMainServiceInfo();// 首页"我的服务"显示数据

					} else {
						// 为空时 取消 列表UI
						widgetMainServiceInfo.setVisibility(View.GONE);// 首页"我的服务"取消显示数据
					}

				} else if (((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).respcode == 3 || ((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).respcode == 19) {
					// 超时，或服务器维护
				} else {
					// 数据错误
					DialogUtil.showDialog(MainActivity.this,
							"提交失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).respcode), false);
				}
			}
		}

		return bIsThisHandled;
	}

	/**
	 * 启动图片加载服务<br/>
	 * 获取地图Marker的商铺图片
	 * 
	 * @param arrIndex
	 *            商铺在列表中的索引
	 * @param imgUrl
	 *            图片Url
	 */
	private void procImgLoader(int arrIndex, String imgUrl) {
		// Group id 0 and the shop's list index are sent with the request and come back in the
		// reply as groupid and groupidx, which is how procImgLoaderResp finds the marker to
		// rebuild.
		if (mCmdDataServiceBinder != null) {
			Message imgMsg = mImgLoader.makeRequestMessage(mMsgHandler, 0L, arrIndex, imgUrl, 1, true, -1L, -1L, true,
					true);
			mCmdDataServiceBinder.sendImgRequest(imgMsg);
		}
	}

	/**
	 * 返回图片Msg，用下载的图片重建对应的高亮Marker
	 * 
	 * @param _msgImgNetdataResp
	 * @return
	 */
	private boolean procImgLoaderResp(MsgImgNetdataResp _msgImgNetdataResp) {
		// Only successful replies in group 0 are used. Only the markers currently on screen are
		// searched, so a shop whose marker is off screen keeps its default picture.
		if (_msgImgNetdataResp.error == 0) {
			if (_msgImgNetdataResp.groupid == 0) {

				int arrIndex = _msgImgNetdataResp.groupidx;
				if (aMap != null) {
					List<Marker> markers = aMap.getMapScreenMarkers();
					if (markers != null && markers.size() > 0) {
						for (Marker marker : markers) {
							// 排除当前位置mark
							String strTitle = marker.getTitle();

							if (strTitle != null) {
								// Only shop markers carry a numeric title; the current-position
								// marker has a null title and is skipped by the check above. The
								// matching marker is removed and redrawn with the downloaded
								// bitmap. Passing false with a bitmap stops another download from
								// being requested.
								if (arrIndex == Integer.valueOf(marker.getTitle()) && _msgImgNetdataResp.bytedata != null) {
									// The old marker is removed before the rebuilt one is added,
									// so a shop never ends up with two markers.
									marker.remove();
									addOneHighLightMarker(arrIndex, false, ImgUtils.Bytes2Bitmap(_msgImgNetdataResp.bytedata));
								}
							}
						}
					}
				}
			}
		}
		// Always reports the message as handled, whether or not a marker matched.
		return true;
	}

	/*------------------ Handler Msg Processer ------------------*/

	static class MainActivityHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be garbage-collected while messages are still
		 * pending; any message that arrives after that is dropped.
		 */
		WeakReference<MainActivity> mActivity;

		public MainActivityHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null)
				mActivity.get().OnMessageHandler(msg);
		}

	}

	private void OnMessageHandler(Message _msg) {
		// 32770: 指令数据回执，32769: 图片数据回执
		if (_msg.what == 32770) {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			// The shop-list parser is tried first; a command reply it does not handle is passed to
			// the service-list parser.
			if (!procCmdGetShoplistResp(msgCmdNetdataResp)) {
				// "首页订单刷新" 进行数据加载
				procCmdGetMyservicelistResp(msgCmdNetdataResp);
			}
		} else if (_msg.what == 32769) {
			MsgImgNetdataResp msgImgNetdataResp = (MsgImgNetdataResp) _msg.obj;
			Log.d("imgrespdata", msgImgNetdataResp.toString());

			procImgLoaderResp(msgImgNetdataResp);
		}
	}

	/**
	 * 重写onKeyDown，当点击返回键时做个判断，是离开当前app还是当前activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// click backward
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: a press at time t shows the toast; a second press at t+3000 ms exits; a
			// second press at t+6000 ms shows the toast again and starts a new 5-second window.
			if ((System.currentTimeMillis() - mFirstKeyExitTime) > 1000 * 5) {
				mFirstKeyExitTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出！", Toast.LENGTH_SHORT).show();
			} else {
				MyLoger.i("Activity", " App exit!");

				// The command-data service is stopped before the application's exitApp is called.
				stopCmdDataService();
				mMyApplication.exitApp();
			}
			// Consuming the back key means the default back behaviour never runs on this screen.
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 处理城市选择、地址修改、下单等界面的返回结果
	 * 
	 * @param requsetCode
	 * @param resultCode
	 * @param intent
	 */

	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		// Every child screen signals success with resultCode 1; any other code changes nothing.
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);
		if (requsetCode == flagSelectCity) {

			if (resultCode == 1) {
				Log.v(tag, "userCityName =" + userCityName + ", userCityId =" + userCityId);
				// The new city is taken from the user settings rather than from the intent.
				readUserConfigdata();

				// This rebuilds views and listeners and starts with a new, empty retShopList.
				// initMapView does nothing because aMap is already set, so the location layer is
				// enabled again: its fix shows the city name and loads that city's shops.
				LoadData();
				aMap.setMyLocationEnabled(true);

			}

		}

		if (requsetCode == flagChangeAddr)// 地址信息修改后 重新加载商铺列表
		{
			if (resultCode == 1) {
				// The coordinates default to 0 when the extras are missing, which leaves
				// getLatitude and getLongitude non-null, so showShopInfo places the position
				// marker at 0, 0.
				userCityId = intent.getStringExtra("cityId");// 当用户修改首页配置地址后，更新城市ID信息
				getStreet = intent.getStringExtra("note");
				getLatitude = intent.getDoubleExtra("lat", 0);
				getLongitude = intent.getDoubleExtra("lng", 0);
				// 更新首页显示的地址信息
				widgetMainAddr.showAddressString(getStreet);
				// 重新请求商铺列表
				procCmdGetShoplistRefresh();
			}
		}

		// The flag waits for the next non-empty service-list reply, such as the one requested by
		// onResume on return, and decideToShowRaderPage consumes it there.
		if (requsetCode == flagSeekLocker) {
			if (resultCode == 1) {
				// 如果有新订单，当首次列表提交成功，就自动跳转到服务进度界面(ServiceRaderActivity)
				hasNewOrder = intent.getBooleanExtra("hasNewOrder", false);

			}
		}

		if (requsetCode == flagShopDetail)
		{
			if (resultCode == 1) {
				// 如果有新订单，当首次列表提交成功，就自动跳转到服务进度界面(ServiceRaderActivity)
				hasNewOrder = intent.getBooleanExtra("hasNewOrder", false);

			}
		}

		if (requsetCode == flagServiceRader)
		{
			// The progress screen's result currently triggers nothing.
			if (resultCode == 1) {

			}
		}
	}

}
