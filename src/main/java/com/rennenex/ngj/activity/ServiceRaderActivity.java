/*
 * Shows the shops answering one service request and a countdown until the request's service end
 * time, and lets the user open a shop, confirm an order, cancel the request or ask for another
 * dispatch. Once the command data service connects, the activity builds three network commands,
 * reads the request from the launch intent, wires the views and loads the shop list. Every reply
 * comes back through one weakly held handler, which offers it to each command's response parser in
 * turn until one claims it. A list reply fills the rows and then decides between a running
 * countdown, an immediate refresh or the end-of-countdown dialog. That countdown runs in an
 * AsyncTask that is stopped in onPause and onDestroy and restarted in onResume from the cached end
 * time.
 */
package com.rennenex.ngj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_ServiceRader;
import com.rennenex.ngj.cmd.CmdE_CancelMyserviceing;
import com.rennenex.ngj.cmd.CmdE_GetMyserviceshoplist;
import com.rennenex.ngj.cmd.CmdE_ReqTjshop;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyserviceShoplist;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyCustomDialogThreeBtn;
import com.rennenex.ngj.ui.MyCustomDialogTwoBtn;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.ngj.ui.WidgetServiceRader;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceRaderActivity extends BaseActivity{
	private static String tag				 			= "ServiceRaderActivity";		
	/**
	 * Static, so it outlives this activity instance: it starts false and becomes true after the
	 * first list reply in the process, which changes the cache time sent by later initial loads.
	 */
	private static boolean isFristLoaddata				= false;
	private ServiceRaderActivityHandler mMsgHandler;
	private CmdE_CancelMyserviceing mCmdCancelMyserviceing;
	private CmdE_GetMyserviceshoplist mCmdGetMyserviceshoplist;
	private CmdE_ReqTjshop mCmdReqTjshop;
	private ArrayList<HashMap<String, Object>> mListItem;
    private MyListAdapter_ServiceRader  mListItemAdapter;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	//handle data
	private boolean isViewShowed;
	/**
	 * Wall-clock end of the service in milliseconds; 0 means not yet computed, so it is worked out
	 * once from the first reply and then reused.
	 */
	private long localSvEndTime	= 0;
	/**
	 * Milliseconds left in the countdown, updated on each tick and recomputed whenever the
	 * countdown is restarted.
	 */
	private long longRemainTime = 0;
	/**
	 * The request passed in through the launch intent; the list load and cancel commands take
	 * their service id from it, so the activity must be started with this extra.
	 */
	private CmdRespMetadata_myserviceinfo myserviceinfo;
	/**
	 * The request as last returned by the server; it drives the countdown, the dialog choice and
	 * the dispatch command's service id.
	 */
	private CmdRespMetadata_myserviceinfo retMyserviceinfo;
	/**
	 * Last argument of the dispatch command: 1 when the manual dispatch button is chosen, 0 when
	 * the resend button is chosen.
	 */
	private int intFlagReqTjshop;
	//widgets
	private WidgetServiceRader widgetServiceRader;
	private PullDownView mPullDownView;
    private RelativeLayout  navBtnLeft;
    private TextView navTitle;	
    /**
     * Per-instance flag telling the pull-down view whether this is the first load or a refresh.
     */
    private boolean mLoaddata;
    private MyProgressView mMyProgressView;
    /**
     * Countdown task; null means none is running, which lets onResume start a new one.
     */
    private ShowRemainTimeAsyncTask task;
    
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_service_rader); 
    }  
	@Override
	public void onCmdDataServiceConnected(){
		// Order matters: the commands must exist before LoadData sends the first request, and the
		// image cache and loader must exist before initPageElements hands them to the adapter.
		readUserConfigdata();
		createCmdList();
		LoadData();
	}
	private void readUserConfigdata() {

	}
	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new ServiceRaderActivityHandler(this);  
		
		mCmdCancelMyserviceing = new CmdE_CancelMyserviceing();
		// All three commands share the same sequence id range and user id, so the reply dispatcher
		// relies on checkMsgCmdResp to tell their replies apart.
		mCmdCancelMyserviceing.setSeqidRange(65537, 131071);	
		mCmdCancelMyserviceing.setRespdataObj(new CmdResp_Common());
		mCmdCancelMyserviceing.setUserid(mUserBaseInfo.loginid);	
		
		mCmdGetMyserviceshoplist = new CmdE_GetMyserviceshoplist();
		mCmdGetMyserviceshoplist.setSeqidRange(65537, 131071);	
		mCmdGetMyserviceshoplist.setRespdataObj(new CmdRespE_GetMyserviceShoplist());
		mCmdGetMyserviceshoplist.setUserid(mUserBaseInfo.loginid);		
		
		mCmdReqTjshop = new CmdE_ReqTjshop();
		mCmdReqTjshop.setSeqidRange(65537, 131071);	
		mCmdReqTjshop.setRespdataObj(new CmdResp_Common());
		mCmdReqTjshop.setUserid(mUserBaseInfo.loginid);	
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader  = new ImgLoader();
	}

	private void LoadData(){
		// The intent is read before the views are wired because the cancel listener is registered
		// only when a request was passed in.
		getOutMyBundle();
		initPageElements();
		showMyContents();
		
		procCmdGetMyserviceshoplistLoad();
	}
	private void getOutMyBundle(){
		Intent intent = getIntent();
		if (intent != null){
			Bundle data = intent.getExtras();
			if (data != null) {
				myserviceinfo = (CmdRespMetadata_myserviceinfo) data
						.getSerializable("myserviceinfo");
			}
		}
	}
	private void initPageElements() {
		 navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		 navBtnLeft.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					ServiceRaderActivity.this.finish();					
				}
			});
		ImageView imgBtnLeft = (ImageView) findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_sp);
		RelativeLayout navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);
		navTitle= (TextView) findViewById(R.id.navTitle);
		navTitle.setText("");
		
		 widgetServiceRader=  (WidgetServiceRader) findViewById(R.id.widgetServiceRader);		
		 if (myserviceinfo != null){
			 widgetServiceRader.setOnWidgetServiceRaderListener(new WidgetServiceRader.WidgetServiceRaderListener() {
				public void onLayCancelClicked() {
					doLayCancelClicked();
				}
			});		 
		 }
		 
		mPullDownView = (PullDownView) findViewById(R.id.mPullDownView);
		mListItem = new ArrayList<HashMap<String, Object>>();
		// The adapter shares mListItem, so rows added to or cleared from this list appear once
		// notifyDataSetChanged is called.
		mListItemAdapter = new MyListAdapter_ServiceRader(this, mListItem, mCmdDataServiceBinder,mImgCacheManage,mImgLoader);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				procCmdGetMyserviceshoplistRefresh();
			}
			public void onLoadMore(){
			}
		});
		mListItemAdapter.setOnMyListAdapter_ServiceRaderListener(new MyListAdapter_ServiceRader.MyListAdapter_ServiceRaderListener() {			
			@Override
			public void onRowClick(int _position) {
				doRowClick(_position);
			}
			@Override
			public void onRightBtnClick(int _position) {
				doRightBtnClick(_position);
			}
		});
		LinearLayout mColumnListLayout = (LinearLayout) findViewById(R.id.columnListLayout);
		mMyProgressView = new MyProgressView(this, mColumnListLayout,mPullDownView){
			@Override
			public void onClickRefresh() {
				mMyProgressView.show(1, 4, true);
				procCmdGetMyserviceshoplistRefresh();
			}
			public void onClickCancel() {
				// Cancelling from the progress view only marks the list command as cancelled; the
				// view then switches to mode 6.
				mCmdGetMyserviceshoplist.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}	    	
	    };	
	    // Starts as an empty object so the dispatch command can be built before any reply arrives;
	    // a reply carrying request data replaces it.
	    retMyserviceinfo = new CmdRespMetadata_myserviceinfo();
	    // Set last, so onResume does not start a countdown before the views and the initial reply
	    // exist.
	    isViewShowed = true;
	}
	
	private void showMyContents(){
		if (myserviceinfo != null){
			// A zero zdshopid selects one title string and any other value selects the other;
			// showMyDialog branches on the same field.
			if(myserviceinfo.zdshopid == 0){
				navTitle.setText(getResources().getString(R.string.wait_for_answer));
			}else{
				navTitle.setText(getResources().getString(R.string.wait_for_order));
			}

		}
	}
	private void doRowClick(int _position){
		// The size check keeps a stale position from indexing past a list that a refresh has just
		// shrunk.
		if (mListItem != null && mListItem.size() > _position){
			CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem.get(_position)
					.get("shopinfo");
			if (shopinfo != null){
				Intent intent = new Intent();   
				intent.setClass(this, ShopDetailActivity.class); 
				intent.putExtra("shopid",shopinfo.shopid);
				intent.putExtra("hideBottomBtn", true);
				Bundle data = new Bundle();
				data.putSerializable("shopinfo",shopinfo);
				intent.putExtras(data);	   	
				startActivity(intent);
			}
		}
		
	}
	private void doRightBtnClick(int _position){
		MyLoger.v(tag, ">>>doRightBtnClick " + _position);
		if (mListItem != null && mListItem.size() > _position){
			CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem.get(_position)
					.get("shopinfo");
			// Only a shop whose shopstatus is 1 can be taken to order confirmation; the same value
			// marks a shop as answered in isOrderAnsweredByShop.
			if (shopinfo != null && shopinfo.shopstatus == 1){
				Intent intent = new Intent();   
				intent.setClass(this, OrderConfirmActivity.class); 				
				Bundle data = new Bundle();
				data.putSerializable("shopinfo",shopinfo);
				data.putSerializable("myserviceinfo",myserviceinfo);
				intent.putExtras(data);
				startActivity(intent);
				// This page is closed so the back stack returns to its caller rather than to this
				// page.
				finish();
			}
		}
	}

	private void doLayCancelClicked(){
		MyLoger.v(tag, ">>>>doLayCancelClicked");
		procCmdCancelMyserviceingLoad();
	}
	

	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		// Closes this page only when request 100 returns result code 1 with the extra isOk set to
		// 1.
		if (requsetCode == 100 && resultCode == 1){ 			
			int isOk = intent.getIntExtra("isOk",0);
			if (isOk == 1 ){
				finish();		
			}
		}
	}	

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,	int _errorCode) {
		
	}	
	private void finishMyPageWithAnimation() {
		// Reuses the launch intent as the result and marks it with cancelOK 1 and result code 1;
		// it is called after a successful cancel or dispatch.
		Intent intent = getIntent();
        intent.putExtra("cancelOK", 1);
        setResult(1, intent);
        finish();

	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Initial load: shows the progress view, then picks the cache time. Before the first list
	 * reply in the process it sends the current time; after that, for example when this page is
	 * opened again, it sends the user's lastlogintime.
	 */
	private void procCmdGetMyserviceshoplistLoad(){
		if (mCmdDataServiceBinder != null){
			mMyProgressView.show(1, 3, true);
			long cacheValidtime;
			if(!isFristLoaddata){
				cacheValidtime = System.currentTimeMillis();
			}else{
				cacheValidtime = mUserBaseInfo.lastlogintime;
			}			
			mCmdGetMyserviceshoplist.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
			mCmdGetMyserviceshoplist.setCrypto(mTokenInfo.uid, mTokenInfo.sid,true,mTokenInfo.secretkey, true, "RC4_KEY_PLACEHOLDER");
			Message cmdMsg = mCmdGetMyserviceshoplist.makeCmdRequestMessage(mMsgHandler,null,null,mCmdDataServiceBinder.getUserInfo().userid,myserviceinfo.myserviceid,0,cacheValidtime);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdGetMyserviceshoplist.toRequestString());
		}
	}
	/**
	 * Used by pull-to-refresh, the progress view's refresh button and the end of the countdown; it
	 * shows no progress and always sends the current time.
	 */
	private void procCmdGetMyserviceshoplistRefresh(){
		if (mCmdDataServiceBinder != null){			
			mCmdGetMyserviceshoplist.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
			mCmdGetMyserviceshoplist.setCrypto(mTokenInfo.uid, mTokenInfo.sid,true,mTokenInfo.secretkey, true, "RC4_KEY_PLACEHOLDER");
			Message cmdMsg = mCmdGetMyserviceshoplist.makeCmdRequestMessage(mMsgHandler,null,null,mCmdDataServiceBinder.getUserInfo().userid,myserviceinfo.myserviceid,0,System.currentTimeMillis());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdGetMyserviceshoplist.toRequestString());
		}
	}
	private boolean procCmdGetMyserviceshoplistResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		boolean ret = false;
		// Returns false without touching state when the reply belongs to another command or when
		// isNeedProcAuth takes it over, so the dispatcher goes on to the next parser.
		if (mCmdGetMyserviceshoplist.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdGetMyserviceshoplist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetMyserviceshoplist.getRespdataObj().toString());
			if (!isNeedProcAuth(((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).respcode)) {
				ret = true;
				if(((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).respcode == 0){
					if (mListItem != null && mListItem.size() > 0) {
						// A successful reply replaces the rows completely; on failure the old rows
						// stay on screen.
						mListItem.clear();
					}				
					if (((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).myserviceinfo != null){
						retMyserviceinfo = ((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).myserviceinfo;
					}
				
					for ( int i=0; i<((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).shoplist.size(); i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						CmdRespMetadata_shopinfo shopinfo =  ((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).shoplist.get(i);
						// Each row is a map holding the shop under the key "shopinfo", the key
						// that doRowClick, doRightBtnClick and isOrderAnsweredByShop read back.
						map.put("shopinfo", shopinfo);				
						mListItem.add(map);	
					}					
					
					// Runs after the rows are rebuilt because the end-of-countdown check looks for
					// an answered shop among them.
					doWithRetMyserviceinfo();

					NotifyListviewDataChanged(true,true);
				}else{
					// Response codes 3 and 19 fail without an error dialog; any other non-zero
					// code shows the parsed error.
					if (((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).respcode != 3
							&& ((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).respcode != 19){
						String error_str = "数据获取失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).respcode);
						DialogUtil.showDialog(this, error_str, false);
					}
					NotifyListviewDataChanged(false,true);
				}
				// With rows present the progress view is hidden; an empty success shows mode 5 and
				// an empty failure shows mode 6.
				if (!mListItem.isEmpty()){
					mMyProgressView.dismiss();
				}else if (((CmdRespE_GetMyserviceShoplist)mCmdGetMyserviceshoplist.getRespdataObj()).respcode == 0){
					mMyProgressView.show(1, 5, false);
				}else{
					mMyProgressView.show(1, 6, false);
				}
			}
		}
		return ret;
	}
	private void NotifyListviewDataChanged(boolean _isSuccess,boolean _isNoMoreData){
		// Marks the first load as done for the whole process, which switches
		// procCmdGetMyserviceshoplistLoad to lastlogintime.
		if (!isFristLoaddata) isFristLoaddata = true;
		if (_isSuccess) mListItemAdapter.notifyDataSetChanged();
		// The first reply for this instance is reported as a data load and later ones as
		// refreshes; load-more is always reported with the same flag.
		if (!mLoaddata) {
			mLoaddata = true;
			mPullDownView.notifyDidDataLoad(_isNoMoreData);
		}else{
			mPullDownView.notifyDidRefresh(_isNoMoreData);
		}  
		mPullDownView.notifyDidLoadMore(_isNoMoreData);	
	}
	private void procCmdReqTjshopLoad(){
		if (mCmdDataServiceBinder != null){
			mMyProgressView.show(1, 3, true);
			mCmdReqTjshop.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
			mCmdReqTjshop.setCrypto(mTokenInfo.uid, mTokenInfo.sid,true,mTokenInfo.secretkey, true, "RC4_KEY_PLACEHOLDER");
			Message cmdMsg;
			// Uses the service id from the server reply and the flag set by dialogTjShop or
			// dialogResendOrder.
			cmdMsg = mCmdReqTjshop.makeCmdRequestMessage(mMsgHandler,null,null,mCmdDataServiceBinder.getUserInfo().userid,retMyserviceinfo.myserviceid,intFlagReqTjshop);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdReqTjshop.toRequestString());
		}
	}
	private boolean procCmdReqTjshopResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		boolean ret = false;
		if (mCmdReqTjshop.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdReqTjshop.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdReqTjshop.getRespdataObj().toString());
			if (!isNeedProcAuth(((CmdResp_Common)mCmdReqTjshop.getRespdataObj()).respcode)) {
				ret = true;
				// On success the page closes with a result; codes 3 and 19 close nothing and show
				// nothing; other codes show an error dialog, and the progress view is hidden in
				// every case.
				if(((CmdResp_Common)mCmdReqTjshop.getRespdataObj()).respcode == 0){
					Toast.makeText(this,"人工派单成功",Toast.LENGTH_SHORT).show();;
					finishMyPageWithAnimation();
				}else if (((CmdResp_Common)mCmdReqTjshop.getRespdataObj()).respcode == 3
						|| ((CmdResp_Common)mCmdReqTjshop.getRespdataObj()).respcode == 19){
				}else{
					String error_str = "人工派单失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdReqTjshop.getRespdataObj()).respcode);
					DialogUtil.showDialog(this, error_str, false);
				}
				mMyProgressView.dismiss();
			}
		}
		return ret;
	}	
	private void procCmdCancelMyserviceingLoad(){
		if (mCmdDataServiceBinder != null){
			mMyProgressView.show(1, 3, true);
			mCmdCancelMyserviceing.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
			mCmdCancelMyserviceing.setCrypto(mTokenInfo.uid, mTokenInfo.sid,true,mTokenInfo.secretkey, true, "RC4_KEY_PLACEHOLDER");
			Message cmdMsg;
			// Uses the id of the request passed in the intent, not the one from the server reply.
			cmdMsg = mCmdCancelMyserviceing.makeCmdRequestMessage(mMsgHandler,null,null,mCmdDataServiceBinder.getUserInfo().userid,myserviceinfo.myserviceid);		
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdCancelMyserviceing.toRequestString());
		}
	}
	private boolean procCmdCancelMyserviceingtResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		boolean ret = false;
		if (mCmdCancelMyserviceing.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdCancelMyserviceing.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdCancelMyserviceing.getRespdataObj().toString());
			if (!isNeedProcAuth(((CmdResp_Common)mCmdCancelMyserviceing.getRespdataObj()).respcode)) {
				ret = true;
				// Same outcome handling as the dispatch reply: success closes the page with a
				// result, codes 3 and 19 are silent and other codes show an error.
				if(((CmdResp_Common)mCmdCancelMyserviceing.getRespdataObj()).respcode == 0){
					Toast.makeText(this,"取消订单成功",Toast.LENGTH_SHORT).show();;
					finishMyPageWithAnimation();
				}else if (((CmdResp_Common)mCmdCancelMyserviceing.getRespdataObj()).respcode == 3
						|| ((CmdResp_Common)mCmdCancelMyserviceing.getRespdataObj()).respcode == 19){
				}else{
					String error_str = "取消订单失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdCancelMyserviceing.getRespdataObj()).respcode);
					DialogUtil.showDialog(this, error_str, false);
				}
				mMyProgressView.dismiss();
			}
		}
		return ret;
	}
	private void OnMessageHandler(Message _msg){  
        switch (_msg.what) {  
        // 32770 carries a network reply; the parsers are tried cancel first, then list, then
        // dispatch, and the first that returns true stops the chain.
        case 32770:  
        { 
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());	
			if (procCmdCancelMyserviceingtResp(msgCmdNetdataResp)) break;			
			if (procCmdGetMyserviceshoplistResp(msgCmdNetdataResp)) break;
			if (procCmdReqTjshopResp(msgCmdNetdataResp)) break;
        }
        default:  
            break;  
        }
	}

	//========================================================================================================
	// Nested Class
	//========================================================================================================
	static class ServiceRaderActivityHandler extends Handler{  
	    /**
	     * A weak reference lets the activity be collected while replies are still queued; messages
	     * that arrive after that are dropped.
	     */
	    WeakReference<ServiceRaderActivity> mActivity;  
        public ServiceRaderActivityHandler(ServiceRaderActivity activity) {  
            mActivity = new WeakReference<ServiceRaderActivity>(activity);  
        }  
		@Override  
        public void handleMessage(Message msg) {  
            if (mActivity != null && mActivity.get() != null)  
                mActivity.get().OnMessageHandler(msg);  
        }  
    }	
	private void doWithRetMyserviceinfo(){
		if (retMyserviceinfo != null){
			// shopflag 1 shows a zeroed timer and starts no countdown; an end time of 0 goes
			// straight to the countdown-finished handling; anything else starts or resumes the
			// countdown.
			if (retMyserviceinfo.shopflag  == 1){
				widgetServiceRader.showTimeCountDown(0L);
			}else if (retMyserviceinfo.svendtime_sec  == 0 ){
				doWithCountDownFinish();
			}else{
				showRaderTimeCountDown();
			}
		}
	}
	private void showRaderTimeCountDown(){
		if (retMyserviceinfo != null){
			// Example: with localSvEndTime 5000 ms ahead of now, longRemainTime is 5000 and a task
			// starts; at 0 or below the list is refreshed instead of counting.
			countCurrentRemainTime();
			if (longRemainTime <= 0){				
				procCmdGetMyserviceshoplistRefresh();
			}else{
				task = new ShowRemainTimeAsyncTask();
				task.execute(longRemainTime);				
			}
		}
	}
	private void countCurrentRemainTime(){
		// Because the end time is cached, a countdown restarted after onPause stays aligned with
		// the wall clock and does not restart from the full duration.
		if (localSvEndTime == 0) countServiceEndTime();
		longRemainTime = localSvEndTime - System.currentTimeMillis();	 
	}
	private void countServiceEndTime(){
		if (retMyserviceinfo != null){
			localSvEndTime = MyCommanFunc.getServiceRealEndTime(retMyserviceinfo.svendtime_sec);
		}
	}
	private void doWithCountDownFinish(){
		widgetServiceRader.showTimeCountDown(0L);
		MyLoger.v(tag, ">>>>处理倒计时结束事件");
		// The dialog appears only when no row has shopstatus 1.
		if(!isOrderAnsweredByShop()){
			showMyDialog();					
		}
	}
	private boolean isOrderAnsweredByShop(){
		boolean isAnswered = false;
		if (mListItem != null && mListItem.size() > 0){
			for (int i=0;i<mListItem.size();i++){
				CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem.get(i).get("shopinfo");
				if(shopinfo != null){
					if (shopinfo.shopstatus == 1) {
						isAnswered = true;
						break;
					}
				}
			}
		}
		return isAnswered;
	}
	private void showMyDialog(){
		// With no zdshopid the user picks manual dispatch or cancel; otherwise a third choice
		// resends the order.
		if (retMyserviceinfo.zdshopid == 0 ){
			MyCustomDialogTwoBtn.Builder builder = new MyCustomDialogTwoBtn.Builder(this);      
	        builder.setTitle("提示");      
	        builder.setMessage("是否请求人工派单？");      
	        builder.setPositiveButton("确    定",      
	                new android.content.DialogInterface.OnClickListener() {      
	                    public void onClick(DialogInterface dialog, int which) {      
	                        dialog.dismiss();     
	                        MyLoger.v(tag, ">>>>请求人工派单");
	                        dialogTjShop();
	                    }      
	                });      
	        builder.setNegativeButton("取    消",      
	                new android.content.DialogInterface.OnClickListener() {      
	                    public void onClick(DialogInterface dialog, int which) {      
	                        dialog.dismiss();     
	                        MyLoger.v(tag, ">>>>取消工单");
	                        dialogCanelOrder();	     			
	                    }      
	                });      
	        builder.create().show();  				
		}else{
			MyCustomDialogThreeBtn.Builder builder = new MyCustomDialogThreeBtn.Builder(this);      
	        builder.setTitle("提示");      
	        builder.setMessage("当前XXX（职称）暂无响应，请稍后再试");      
	        builder.setPositiveButton("再次发单",      
	                new android.content.DialogInterface.OnClickListener() {      
	                    public void onClick(DialogInterface dialog, int which) {      
	                        dialog.dismiss();     
	                        dialogResendOrder();
	                    }      
	                });      
	        builder.setNeutralButton("人工派单",      
	                new android.content.DialogInterface.OnClickListener() {      
	                    public void onClick(DialogInterface dialog, int which) {      
	                        dialog.dismiss();   
	                        dialogTjShop();
	                    }      
	                });      	        
	        builder.setNegativeButton("取    消",      
	                new android.content.DialogInterface.OnClickListener() {      
	                    public void onClick(DialogInterface dialog, int which) {      
	                        dialog.dismiss();     
	                        MyLoger.v(tag, ">>>>取消工单");
	                        dialogCanelOrder();	     			
	                    }      
	                });      
	        builder.create().show();  						
		}
	}
	private void dialogTjShop(){
		intFlagReqTjshop = 1;
		procCmdReqTjshopLoad();	
	}
	private void dialogResendOrder(){
		intFlagReqTjshop = 0;
		procCmdReqTjshopLoad();		
	}
	private void dialogCanelOrder(){
		procCmdCancelMyserviceingLoad();			
	}
	
	private void refreshRemainTime(Long longTime){
		widgetServiceRader.showTimeCountDown(longTime);
		longRemainTime = longTime;
		// Reaching zero triggers a list refresh, whose reply runs doWithRetMyserviceinfo again to
		// choose the next step.
		if (longRemainTime <= 0) {
			procCmdGetMyserviceshoplistRefresh();   // refresh and check service status
		}
	}
	class ShowRemainTimeAsyncTask extends AsyncTask<Long, Long, Integer> {
		private boolean isStoped = false;
		public ShowRemainTimeAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			MyLoger.d("AsyncTask", "pretExecute------");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Long... params) {
			MyLoger.d("AsyncTask", "doInBackground------");
			Integer ret = 0;
			if (!isCancelled()) {
				isStoped = false;
				try {
					long remainTime = params[0];
					while (remainTime > 0 && !isStoped) {
						remainTime = remainTime - 1000;
						this.publishProgress(remainTime);
						// SystemClock.sleep ignores interrupts, so cancel(true) alone does not end
						// the loop; stop() also sets isStoped, which ends it at the next check.
						SystemClock.sleep(1000);
					}	
				} catch (Exception e) {
					MyLoger.v(tag,"break");
				}
			} else
				ret = null;
			return ret;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			// Ticks that arrive after a stop are ignored, so a stopped task cannot trigger a
			// refresh.
			if (!isCancelled()){
				refreshRemainTime(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		protected void stop() {
			isStoped = true;
			this.cancel(true);
		}
	}
	@Override
	protected void onDestroy() {
		MyLoger.v(tag, "log---------->onDestroy!");
		// Stopping the task and clearing the field are done together, so a later onResume sees
		// null and starts a fresh countdown.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.stop();
			task = null;
		}		
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		MyLoger.v(tag, "log---------->onStart!");
		super.onStart();
	}
	@Override
	protected void onStop() {
		MyLoger.v(tag, "log---------->onStop!");
		super.onStop();
	}
	@Override
	protected void onResume() {
		MyLoger.v(tag, "log---------->onResume!");
		// Restarts the countdown after a pause, computing the remaining time again from the cached
		// end time.
		if (isViewShowed && task == null){
			showRaderTimeCountDown();
		}
		super.onResume();
	}
	@Override
	protected void onRestart() {
		MyLoger.v(tag, "log---------->onRestart!");
		super.onRestart();
	}
	@Override
	protected void onPause() {
		MyLoger.v(tag, "log---------->onPause!");
		// The countdown runs only while the page is in the foreground; it is rebuilt in onResume.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.stop();
			task = null;
		}
		super.onPause();
	}
}
