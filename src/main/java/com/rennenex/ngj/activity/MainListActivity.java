/*
 * Runs the home screen, which lists shops near the location and service type passed in the
 * launching intent, plus a panel of the user's own service orders. Nothing is built in onCreate;
 * once BaseActivity reports that the command data service is connected, the screen reads the
 * intent, creates the two command objects and the handler, wires the views, and sends a shop list
 * request. Every network reply arrives through MainListActivityHandler as message 32770 and is
 * offered first to the shop list parser, then to the service list parser. A successful shop list
 * reply triggers the service list request, which fills the order panel. Results from the address
 * and order input screens update that shared state and can trigger a refresh or open an order.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_MainList;
import com.rennenex.ngj.cmd.CmdC_GetShoplist;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdRespC_GetShoplist;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.ngj.ui.WidgetMainAddr;
import com.rennenex.ngj.ui.WidgetMainServiceInfo;
import com.rennenex.ngj.ui.WidgetMainToolBar;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MainListActivity extends BaseActivity{
	
	/**
	 * Log tag passed to MyLoger in the click and result handlers.
	 */
	private static String tag = MainListActivity.class.getSimpleName();   
	
	/**
	 * Static, so it is shared by every instance in the process: it stays false until
	 * NotifyListviewDataChanged first runs. While false, both load requests pass the current time
	 * as the cache-valid time; afterwards they pass the user's last login time.
	 */
	private static boolean isFristLoaddata = false;
		
	private RelativeLayout navBtnLeft;
	private RelativeLayout navBtnRight;
	
	private TextView txtCityName;
	
	private WidgetMainAddr widgetMainAddr;
	
	private WidgetMainToolBar widgetMainToolBar;
	
	private WidgetMainServiceInfo widgetMainServiceInfo;
	
	private PullDownView mPullDownView;
	
	/**
	 * Rows backing the list adapter; each row is a map holding one CmdRespMetadata_shopinfo under
	 * the key "shopinfo", which doRowClick reads back.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	
	private MyListAdapter_MainList mListItemAdapter;
	
	
	private String getCity;
	private String getCityCode;
	private String getStreet;
	private Double getLatitude;
	
	private Double getLongitude;
	
	//当前用户选择的服务类别
	private int currentServiceType = 0;
	//request codes
	private int flagSeekLocker = 200;
	private int flagServiceRader = 300;
	private int flagChangeAddr = 400;
	
	/**
	 * Set from the OrderInputActivity result and consumed once by decideToShowRaderPage after the
	 * next service list arrives.
	 */
	private boolean hasNewOrder = false;
	
	private MyProgressView mMyProgressView;
	
	private CmdC_GetShoplist mCmdGetShoplist;
	private CmdE_GetMyservicelist mCmdGetMyservicelist;
	private ArrayList<CmdRespMetadata_myserviceinfo> myservicelist;  //用户订单列表
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	/**
	 * Per-instance flag that picks between the PullDownView's first-load and refresh notifications
	 * in NotifyListviewDataChanged.
	 */
	private boolean mLoaddata;
	private MainListActivityHandler mMsgHandler;
	
	/**
	 * Holds the activity only through a WeakReference, so a queued reply does not keep a finished
	 * activity alive; once the activity has been collected, replies are dropped.
	 */
	static class MainListActivityHandler extends Handler {
		WeakReference<MainListActivity> mActivity;

		public MainListActivityHandler(MainListActivity activity) {
			mActivity = new WeakReference<MainListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mActivity == null || mActivity.get() == null)
				return;
			mActivity.get().OnMessageHandler(msg);
		}
	}
	
	/**
	 * Only inflates the layout; views are looked up and wired later, from
	 * onCmdDataServiceConnected, because the adapter and requests need the service binder.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main_list);
	}
	
	/**
	 * The call order here matters: createCmdList builds the handler, image cache and loader that
	 * initMyListView passes into the adapter, and LoadData then wires the views and sends the
	 * first request.
	 */
	@Override
	public void onCmdDataServiceConnected() { 
		
		getOutMyBundle();
		
		// The coordinate extras default to 0 when missing, so a zero latitude or longitude counts
		// as no location; in that case only a toast is shown and no views are wired and no request
		// is sent.
		if(0!= getLatitude && 0 != getLongitude){
			readUserConfigdata();
			createCmdList();
			LoadData();
		}else{
			Toast.makeText(this, "目前无法获取您的位置", Toast.LENGTH_SHORT).show();
		}
		

	}
	
	/**
	 * Copies the location and service type from the launching intent into fields that later
	 * requests and child screens reuse.
	 */
	private void getOutMyBundle() {
		Intent tmpintent = this.getIntent();  
        
		if(tmpintent != null){
			getCity = tmpintent.getStringExtra("getCity");
			getCityCode = tmpintent.getStringExtra("getCityCode");
			getStreet = tmpintent.getStringExtra("getStreet");
			getLatitude = tmpintent.getDoubleExtra("getLatitude", 0);
			getLongitude= tmpintent.getDoubleExtra("getLongitude", 0);
			currentServiceType = tmpintent.getIntExtra("currentServiceType", 0);
		}
	}
	
	/**
	 * Looks up and wires the title buttons, list, address widget, toolbar and order panel, then
	 * shows the current city and street. The order panel starts hidden and its backing list empty
	 * until a service list reply arrives.
	 */
	private void initMyElements() {
		
		navBtnLeft =(RelativeLayout) this.findViewById(R.id.navBtnLeft);
        
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navBtnLeftPressed();
				
			}
		});
		
		navBtnRight =(RelativeLayout) this.findViewById(R.id.navBtnRight);
		//切换图片
		ImageView imgBtnRight = (ImageView) this.findViewById(R.id.imgBtnRight);
		imgBtnRight.setImageResource(R.drawable.button_title_dtms);
		
		navBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navBtnRightPressed();
				
			}
		});
		
		txtCityName = (TextView)this.findViewById(R.id.txtCityName) ;
		
		
		initMyListView();
		
		
		//address
		widgetMainAddr = (WidgetMainAddr) this.findViewById(R.id.widgetMainAddr);
		widgetMainAddr.setOnWidgetMainAddrListener(new WidgetMainAddr.WidgetMainAddrListener() {
			
			@Override
			public void onWidgetMainAddrListenerClicked() {
				doWidgetMainAddrListenerClicked();
				
			}
		});
		
		showLocationInfo();
		
		
		widgetMainToolBar = (WidgetMainToolBar) this.findViewById(R.id.widgetMainToolBar);
		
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
		
		if(0!= currentServiceType){ //服务类别为0时不设置焦点
			widgetMainToolBar.setTriSelectCurrentFocus(currentServiceType);
		}
		
		
		widgetMainServiceInfo = (WidgetMainServiceInfo) this.findViewById(R.id.widgetMainServiceInfo);
		widgetMainServiceInfo.setVisibility(View.GONE);
		
		myservicelist = new ArrayList<CmdRespMetadata_myserviceinfo>();
		
	}
	
	/**
	 * Builds the adapter over mListItem using the image cache and loader, so createCmdList must
	 * have run first. Pull-down refresh re-requests the shop list; load-more does nothing.
	 */
	private void initMyListView() {
		mPullDownView = (PullDownView) findViewById(R.id.mPullDownView);
		
		//list
		mListItem = new ArrayList<HashMap<String, Object>>();	
		// 添加适配器
		mListItemAdapter = new MyListAdapter_MainList(mMyApplication, mListItem,mCmdDataServiceBinder,mImgCacheManage,mImgLoader);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		// set listener
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				procCmdGetshoplistRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
		
		mListItemAdapter.setOnMyListAdapter_MainListListener(new MyListAdapter_MainList.MyListAdapter_MainListListener() {
			
			@Override
			public void onRowClick(int _position) {
				doRowClick(_position);
			}
		});
		
		LinearLayout mColumnListLayout = (LinearLayout) findViewById(R.id.columnListLayout);
		
		//进度条等
		mMyProgressView = new MyProgressView(this, mColumnListLayout,mPullDownView) {
			@Override
			public void onClickRefresh() {
				// The progress view's retry button re-sends the initial load request, with the
				// same cache-time rule as the first load.
				mMyProgressView.show(1, 4, true);	
				procCmdGetShoplistLoad();
			}
			@Override
			public void onClickCancel() {
				// Marks the pending shop list command as cancelled and switches the progress view
				// to the same state used for a failed, empty result.
				mCmdGetShoplist.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}
		};
	}
	
	private void readUserConfigdata() {
		
		
	}
	
	/**
	 * Both commands get the same sequence id range and the login id, and each gets its own
	 * response object, which parserResponse later fills and getRespdataObj returns.
	 */
	private void createCmdList() {
		mMsgHandler = new MainListActivityHandler(this);
		
		mCmdGetShoplist = new CmdC_GetShoplist();
		mCmdGetShoplist.setSeqidRange(65537, 131071);
		mCmdGetShoplist.setRespdataObj(new CmdRespC_GetShoplist());
		mCmdGetShoplist.setUserid(mUserBaseInfo.loginid);
		
		mCmdGetMyservicelist = new CmdE_GetMyservicelist();
		mCmdGetMyservicelist.setSeqidRange(65537, 131071);
		mCmdGetMyservicelist.setRespdataObj(new CmdRespE_GetMyservicelist());
		mCmdGetMyservicelist.setUserid(mUserBaseInfo.loginid);
		
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
		
		
	}
	
	/**
	 * Views are wired first because the reply handlers write into mListItem, the adapter and the
	 * progress view.
	 */
	private void LoadData() {
		
		initMyElements();
		
		procCmdGetShoplistLoad();
	}
	
	/**
	 * Refreshes the order panel from myservicelist, makes it visible, and then checks whether a
	 * newly placed order should be opened directly.
	 */
	private void showWidgetMainServiceInfo(){
		
		widgetMainServiceInfo.initWidgetMainServiceInfo(myservicelist);
		
		widgetMainServiceInfo.setOnWidgetMainServiceInfoListener(new WidgetMainServiceInfo.WidgetMainServiceInfoListener() {
			
			@Override
			public void onListRowClicked(int _index) {
				doServiceListRowClicked(_index);
				
			}
		});
		widgetMainServiceInfo.setVisibility(View.VISIBLE);
		
		decideToShowRaderPage();
		
	}
	
	/**
	 * Opens the first order at most once per new order: the flag is cleared before the check, so
	 * later refreshes do not reopen the screen.
	 */
	private void decideToShowRaderPage(){
		if(hasNewOrder){
			hasNewOrder = false;
			
			if(null != myservicelist && myservicelist.size() > 0 ){
				doServiceListRowClicked(0);
			}

			
		}
		
	}
	
	/**
	 * The size check ignores indexes past the end of the list, e.g. index 2 with 2 orders does
	 * nothing. The order is passed to ServiceRaderActivity as a serializable extra under
	 * "myserviceinfo".
	 */
	private void doServiceListRowClicked(int _index){
		
		if( null != myservicelist && myservicelist.size() > _index){
			CmdRespMetadata_myserviceinfo mMyserviceinfo = myservicelist.get(_index);
			
			if(null != mMyserviceinfo){
				MyLoger.v(tag, ">>>doServiceListRowClicked"+_index);
				
				Intent intent = new Intent();
				intent.setClass(this, ServiceRaderActivity.class);
				
				Bundle mBundle = new Bundle();                                                
				mBundle.putSerializable("myserviceinfo", mMyserviceinfo); 
	    		intent.putExtras(mBundle); 
	    		
	    		startActivityForResult(intent, flagServiceRader);
				
			}
		}
	}
	
	private void navBtnLeftPressed() {
		
		
		Intent intent = new Intent();
		intent.setClass(this, UserCentreActivity.class);
		this.startActivity(intent);
		
	}
	/**
	 * The right title button closes this screen instead of opening another.
	 */
	private void navBtnRightPressed() {
		
		this.finish();
		
	}
	
	/**
	 * Looks up the row's shop and opens its detail screen, passing the shop id, the serialized
	 * shop, the current service type and the full location, so the detail screen works from the
	 * same state as this list.
	 */
	private void doRowClick(int _position){
		MyLoger.v(tag, ">>>doRowClick"+_position);
		if(mListItem != null && mListItem.size() > _position){
			HashMap<String, Object> item = mListItem.get(_position);
			
			CmdRespMetadata_shopinfo mCmdData = (CmdRespMetadata_shopinfo) item.get("shopinfo");
			
			if(null != mCmdData){
				Intent intent = new Intent();
				intent.setClass(this, ShopDetailActivity.class);
				
				intent.putExtra("shopid", mCmdData.shopid );
				intent.putExtra("currentServiceType", currentServiceType);
				intent.putExtra("getCity", getCity);
				intent.putExtra("getCityCode", getCityCode);
				intent.putExtra("getStreet", getStreet);
				intent.putExtra("getLatitude", getLatitude);
				intent.putExtra("getLongitude", getLongitude);
	    		
	    		Bundle mBundle = new Bundle();  
	    		mBundle.putSerializable("shopinfo", mCmdData); 
	    		intent.putExtras(mBundle); 
	    		
				this.startActivity(intent);
				
			}

		}
	}
	
	/**
	 * Empty strings leave the city label and address widget as they were.
	 */
	private void showLocationInfo(){
		
		if(!getCity.isEmpty()){
			txtCityName.setText(getCity);
		}
		
		
		if(!getStreet.isEmpty()){
			widgetMainAddr.showAddressString(getStreet);
		}
		
	}
	
	
	
	/**
	 * Starts the address picker with the current city name and code; its result is handled under
	 * flagChangeAddr in onActivityResult.
	 */
	private void doWidgetMainAddrListenerClicked(){
		MyLoger.v(tag, "首页地址点击事件");
		
		Intent intent = new Intent();
		intent.setClass(this, ChangeAddrActivity.class);
		
		intent.putExtra("selectedCityName", getCity );
		intent.putExtra("selectedCityId", getCityCode );
		
		this.startActivityForResult(intent, flagChangeAddr);
		
	}
	
	/**
	 * Without a login, the login screen is opened instead. Otherwise the order input screen gets
	 * the service type, city code, street and coordinates, and its result can set hasNewOrder.
	 */
	private void doWidgetToolBarSeekLockServerPressed(){
		if(isLogin()){
			MyLoger.v(tag, "我要锁匠"+currentServiceType);
			
			Intent intent = new Intent();
			intent.setClass(this, OrderInputActivity.class);
			
			intent.putExtra("currentServiceType", currentServiceType);
			intent.putExtra("userCityId", getCityCode);
			intent.putExtra("userAddress", getStreet);
			intent.putExtra("getLatitude", getLatitude);
			intent.putExtra("getLongitude", getLongitude);
			
			this.startActivityForResult(intent, flagSeekLocker);
		}else{
			//需要登陆
			showLoginActivity();
		}
		
	}
	
	private void doWidgetToolBarOrderListPressed(){
		if(isLogin()){
			Intent intent = new Intent();
			intent.setClass(this, OrderListActivity.class);
			this.startActivity(intent);
			
		}else{
			//需要登陆
			showLoginActivity();
			
		}
	}
	
	/**
	 * Only stores the chosen service type; the list is not reloaded here, and the new type is used
	 * by the next shop list request or child screen.
	 */
	private void doWidgetMainToolTriSelect(int _index){
		currentServiceType = _index;
	}
	
	/**
	 * The current city name and code are passed on to the login screen.
	 */
	private void showLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("userCityName", getCity);
		intent.putExtra("userCityId", getCityCode);
		this.startActivity(intent);
	}
	
	/**
	 * 请求店家信息
	 */
	private void procCmdGetShoplistLoad() {
		if (mCmdDataServiceBinder != null) {
			// For example, before any list has been shown in this process the current time is
			// sent; after the first result, the last login time is sent.
			long cacheValidtime = mUserBaseInfo.lastlogintime;
			if(!isFristLoaddata)
				cacheValidtime = System.currentTimeMillis();
			
			mCmdGetShoplist.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			mCmdGetShoplist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
			Message cmdMsg = mCmdGetShoplist
					.makeCmdRequestMessage(mMsgHandler, null,null,  getCityCode, currentServiceType, getLatitude, getLongitude, cacheValidtime);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdGetShoplist.toRequestString());
		}
	}
	
	/**
	 * Same request as the initial load, except the cache-valid time is always the current time.
	 */
	private void procCmdGetshoplistRefresh() {
		if (mCmdDataServiceBinder != null) {
			mCmdGetShoplist.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			mCmdGetShoplist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
			Message cmdMsg = mCmdGetShoplist
					.makeCmdRequestMessage(mMsgHandler, null,null,  getCityCode, currentServiceType, getLatitude, getLongitude, System.currentTimeMillis());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdGetShoplist.toRequestString());
		}
	}
	
	/**
	 * Returns false when the reply fails this command's checkMsgCmdResp, or when isNeedProcAuth
	 * claims its response code; the handler then offers the same reply to the service list parser.
	 */
	private boolean procCmdGetShoplistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean result = true;

		if (!mCmdGetShoplist.checkMsgCmdResp(_msgCmdNetdataResp)) {
			result = false;
		} else {
			mCmdGetShoplist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetShoplist.getRespdataObj().toString());
			
			//check auth 
			if (isNeedProcAuth(((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).respcode)) {
				result = false;
			} else {
				//删除数据
				if(mListItem != null && mListItem.size() > 0){
					// Old rows are cleared before the response code is examined, so a failed
					// refresh leaves the list empty.
					mListItem.clear();
					mListItemAdapter.notifyDataSetChanged();
				}
				
				// With code 0 and, say, 3 shops, 3 single-entry maps are appended, the list is
				// notified, the progress view is dismissed, and the user's service list is
				// requested next.
				if(((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).respcode == 0){

					for (int i = 0; i < ((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).shoplist.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						CmdRespMetadata_shopinfo tmpGetShoplistInfo = ((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).shoplist
								.get(i);
						
						map.put("shopinfo", tmpGetShoplistInfo);
						mListItem.add(map);
					}
					
					NotifyListviewDataChanged(true,true);
					//请求我服列表
					this.procCmdGetMyservicelistLoad();
					
				}else if( ((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).respcode != 3 &&
						((CmdRespC_GetShoplist) mCmdGetShoplist.getRespdataObj()).respcode != 19){
					
					//提示数据获取失败
					DialogUtil.showDialog(this, "数据获取失败, " + 
						MyCommanFunc.parseErrorCodeCommon(((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).respcode),false);
					
					// Codes 3 and 19 skip the error dialog but take the same failed-load path.
					NotifyListviewDataChanged(false,false);	
					
				} else{
					NotifyListviewDataChanged(false,false);	
				}
				
				
				//展示数据
				if(!mListItem.isEmpty()){
					// When no rows were added, code 0 shows progress state 5 and any other code
					// shows state 6.
					mMyProgressView.dismiss();
				}else{
					if(((CmdRespC_GetShoplist)mCmdGetShoplist.getRespdataObj()).respcode == 0){
						mMyProgressView.show(1, 5, false);
					}else{
						mMyProgressView.show(1, 6, false);
					}
								
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Sends nothing unless the binder has user info with a non-zero user id, so without a
	 * logged-in user the order panel stays hidden.
	 */
	private void procCmdGetMyservicelistLoad() {
		long cacheValidtime = mUserBaseInfo.lastlogintime;
		if(!isFristLoaddata)
			cacheValidtime = System.currentTimeMillis();
		
		if(mCmdDataServiceBinder != null && mCmdDataServiceBinder != null &&mCmdDataServiceBinder.getUserInfo() != null && mCmdDataServiceBinder.getUserInfo().userid != 0){
			mCmdGetMyservicelist.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			mCmdGetMyservicelist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
			Message cmdMsg = mCmdGetMyservicelist
					.makeCmdRequestMessage(mMsgHandler, null,null,  mCmdDataServiceBinder.getUserInfo().userid,  cacheValidtime);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetMyservicelist.toRequestString());
		}
	}
	
	private void procCmdGetMyservicelistRefresh() {
		if(mCmdDataServiceBinder != null && mCmdDataServiceBinder != null &&mCmdDataServiceBinder.getUserInfo() != null && mCmdDataServiceBinder.getUserInfo().userid != 0){
			mCmdGetMyservicelist.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			mCmdGetMyservicelist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
			Message cmdMsg = mCmdGetMyservicelist
					.makeCmdRequestMessage(mMsgHandler, null,null,  mCmdDataServiceBinder.getUserInfo().userid,  System.currentTimeMillis());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetMyservicelist.toRequestString());
		}
	}
	
	/**
	 * Uses the same return rule as the shop list parser.
	 */
	private boolean procCmdGetMyservicelistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean result = true;

		if (!mCmdGetMyservicelist.checkMsgCmdResp(_msgCmdNetdataResp)) {
			result = false;
		} else {
			mCmdGetMyservicelist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetMyservicelist.getRespdataObj().toString());
			//check auth 
			if (isNeedProcAuth(((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).respcode)) {
				result = false;
			} else {
				
				// With code 0, a non-empty list replaces myservicelist and shows the panel; a null
				// or empty list hides the panel and leaves myservicelist as it was. Codes 3 and 19
				// are ignored without a dialog.
				if(((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).respcode == 0){
					if(null != ((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).myservicelist && ((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).myservicelist.size() > 0){
						if( null != myservicelist && myservicelist.size() > 0){
							myservicelist.clear();
						}
						for (int i = 0; i < ((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).myservicelist.size(); i++) {
							
							CmdRespMetadata_myserviceinfo tmpMyserviceinfo = ((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).myservicelist.get(i);
							
							
							myservicelist.add(tmpMyserviceinfo);
							
						}
						
						this.showWidgetMainServiceInfo();
						
					}else{
						widgetMainServiceInfo.setVisibility(View.GONE);
					}

				}else if( ((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).respcode != 3 &&
						((CmdRespE_GetMyservicelist) mCmdGetMyservicelist.getRespdataObj()).respcode != 19){
					
					DialogUtil.showDialog(this, "提交失败, " + 
						MyCommanFunc.parseErrorCodeCommon(((CmdRespE_GetMyservicelist)mCmdGetMyservicelist.getRespdataObj()).respcode),false);
										
				}	
			}
		}
		return result;
	}
	
	
	
	/**
	 * Marks the shared first-load flag, redraws the list only on success, and reports to the
	 * PullDownView: first-load notification on this instance's first result, refresh notification
	 * after that, and the load-more notification each time.
	 */
	private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData) {
		if (!isFristLoaddata) {
			isFristLoaddata = true;
		}
		if (_isSuccess) {
			mListItemAdapter.notifyDataSetChanged();
		}
		if (!mLoaddata) {
			mLoaddata = true;
			mPullDownView.notifyDidDataLoad(_isNoMoreData);
		} else {
			mPullDownView.notifyDidRefresh(_isNoMoreData);
		}
		mPullDownView.notifyDidLoadMore(_isNoMoreData);
	}
	
	/**
	 * Only message 32770 is processed. The shop list parser is tried first, so a reply claimed by
	 * it is never passed to the service list parser.
	 */
	private void OnMessageHandler(Message msg) {
		switch (msg.what) {
		case 32770: { //network data response
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			if (procCmdGetShoplistResp(msgCmdNetdataResp)) {
				
			} else if (procCmdGetMyservicelistResp(msgCmdNetdataResp)) {
				
			}
		}
		default:
			break;
		}
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
		
	}
	
	@Override
	protected void onResume() {
		// The guard skips the refresh until createCmdList has run, i.e. before the service
		// connects or when there was no location; after that the order panel is refreshed whenever
		// the screen returns to the foreground.
		super.onResume();
		//读取有几个订单
		if(mCmdGetMyservicelist != null)
			this.procCmdGetMyservicelistRefresh();
		
	}
	
	 @Override
	 public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		 MyLoger.v(tag, "onActivityResult>>>requsetCode = "+requsetCode +", resultCode ="+resultCode);
		 
		 // Result code 1 from the address picker replaces the city code, street and coordinates
		 // (the city name label is not changed), shows the new street and reloads the shop list
		 // with the current time as the cache-valid time.
		 if(requsetCode == this.flagChangeAddr && resultCode == 1){
			 this.getCityCode = intent.getStringExtra("cityId");
			 this.getStreet = intent.getStringExtra("addr");
			 this.getLatitude = intent.getDoubleExtra("lat", 0);
			 this.getLongitude = intent.getDoubleExtra("lng", 0);
			 
			 widgetMainAddr.showAddressString(getStreet);
			 //刷新商家信息
			 this.procCmdGetshoplistRefresh();
		 }
		 
		 
		 // Result code 1 from the order input screen records whether a new order was placed; it is
		 // acted on when the next service list reply arrives, for example from the refresh in
		 // onResume.
		 if(requsetCode == this.flagSeekLocker && resultCode == 1){
			 
			 this.hasNewOrder = intent.getBooleanExtra("hasNewOrder", false);
			 
		 }
		 
		}

}
