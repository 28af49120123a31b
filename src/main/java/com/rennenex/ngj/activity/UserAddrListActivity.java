/*
 * Shows the logged-in user's address list in a pull-down list, fetching it page by page through a
 * command sent to a bound data service, with replies delivered to a handler. Once the service
 * connects, the activity reads the user id, builds the command and handler, wires up the views and
 * sends the first load. Later refreshes and load-more requests reuse the same command object. Each
 * reply reaches OnMessageHandler, which hands it to procCmdGetUseraddrlistResp to append rows,
 * advance the page and update the list and progress view. Adding or tapping an address opens
 * UserAddrDetailActivity, and a successful add triggers a refresh.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_UserAddr;
import com.rennenex.ngj.cmd.CmdD_GetUseraddrlist;
import com.rennenex.ngj.cmd.resp.CmdRespD_GetUseraddrlist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_addrinfo;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class UserAddrListActivity extends BaseActivity {
	
	private final static String tag = UserAddrListActivity.class.getSimpleName();
	
	//类变量
	private static boolean isFristLoaddata = false; //是否是第一次加载数据
	
	//页面控件
	private RelativeLayout navBtnLeft;
	private RelativeLayout navBtnRight;
	private MyProgressView mMyProgressView;	
	private PullDownView mPullDownView;
	
	//列表相关
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_UserAddr mListItemAdapter;	
	
	//扩展数据集			
	private boolean mLoaddata; //是否已经加载过数据
	/**
	 * Request code used for both the new-address and edit-address launches, so onActivityResult
	 * handles both the same way.
	 */
	private int flagAddrDetail = 100;	
	private Long userId;
	
	
	//CMD消息
	private CmdD_GetUseraddrlist mCmdGetUseraddrlist;	
			
	//UI处理消息Handler
	private UserAddrListActivityHandler mMsgHandler;
	/**
	 * Holds the activity only through a weak reference, so a reply that arrives after the activity
	 * has been collected is dropped instead of keeping it alive.
	 */
	static class UserAddrListActivityHandler extends Handler{
		
		WeakReference<UserAddrListActivity> mActivity;  
		
		public UserAddrListActivityHandler(UserAddrListActivity activity){
			mActivity = new WeakReference<UserAddrListActivity>(activity);
		}
		
		@Override
        public void handleMessage(Message msg){
			if (mActivity != null && mActivity.get() != null){
				mActivity.get().OnMessageHandler(msg);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_navnormal_pulldown); 
	}
	
	/**
	 * The order matters: readUserConfigdata and createCmdList must run before LoadData, because
	 * the first load uses userId, mMsgHandler and mCmdGetUseraddrlist. A user who is not logged in
	 * gets no list and the activity closes.
	 */
	public void onCmdDataServiceConnected(){
		if(isLogin()){
			readUserConfigdata();
	    	createCmdList();
	    	LoadData();		
		}
		else{
			finish();			
		}	
	}
	
	/**
	 * Leaves userId null when the binder or its user info is missing, and that null is then passed
	 * into the load request.
	 */
	private void readUserConfigdata(){
		if(mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserInfo() != null)
		{
			userId = mCmdDataServiceBinder.getUserInfo().userid;
		}
	}
	
	private void createCmdList(){
		MyLoger.i("cmddata",  "Create cmd list !");
		
		mMsgHandler = new UserAddrListActivityHandler(this);	
		mCmdGetUseraddrlist = new CmdD_GetUseraddrlist();
		// The command keeps this one object across the activity's life, so its current page
		// counter carries over between load, refresh and next-page calls.
		mCmdGetUseraddrlist.setSeqidRange(65537, 131071);
		mCmdGetUseraddrlist.setRespdataObj(new CmdRespD_GetUseraddrlist());
		mCmdGetUseraddrlist.setUserid(mUserBaseInfo.loginid);
	}
	
	/**
	 * initPageElements must come before the request because the request shows mMyProgressView,
	 * which is created there.
	 */
	private void LoadData(){
		getOutMyBundle();	
		initPageElements();
	    
	    //启动获取地址列表数据命令
	    procCmdGetUseraddrlistLoad();		
	}	
	
	/**
	 * 提取传入参数
	 */
	private void getOutMyBundle(){
		
	}
		
	/**
	 * 初始页面UI控件
	 */
	private void initPageElements(){
				
		//顶部左侧
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}			
		});
        final ImageView mImageBtn1=(ImageView)findViewById(R.id.imgBtnLeft);
        mImageBtn1.setImageResource(R.drawable.button_title_fh);
        TextView mImageText1=(TextView)findViewById(R.id.txtBtnLeft);
        mImageText1.setVisibility(android.view.View.VISIBLE);
        
      //顶部右侧
		navBtnRight = (RelativeLayout)findViewById(R.id.navBtnRight);
		navBtnRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				doNavBtnRightClicked();
			}			
		});
        final ImageView mImageBtn2=(ImageView)findViewById(R.id.imgBtnRight);
        mImageBtn2.setImageResource(R.drawable.button_title_xzmp);			
        //顶部中间
        TextView navTitle = (TextView)findViewById(R.id.navTitle);
		navTitle.setText(this.getResources().getString(R.string.user_addr_list));
		
		//初始主列表
		mPullDownView = (PullDownView)findViewById(R.id.mPullDownView);
		mListItem = new ArrayList<HashMap<String, Object>>();
		mListItemAdapter = new MyListAdapter_UserAddr(mMyApplication, mListItem);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {	
			public void onRefresh() {
				procCmdGetUseraddrlistRefresh();
			}
			public void onLoadMore() {
				procCmdGetUseraddrlistNextpage();
			}
		});
		mPullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				doListItemClick(index);
			}			
		});
		
		//进度条显示UI处理块
		LinearLayout mColumnListLayout = (LinearLayout)findViewById(R.id.columnListLayout);
		// The retry callback shows the progress view in state (1, 4) and resends the full load.
		// Cancel marks the command cancelled and shows the same (1, 6) state used when a failed
		// load leaves the list empty.
		mMyProgressView = new MyProgressView(this, mColumnListLayout, mPullDownView){
			@Override
			public void onClickRefresh() {
				mMyProgressView.show(1, 4, true);
				procCmdGetUseraddrlistLoad();				
			}
			@Override
			public void onClickCancel() {
				mCmdGetUseraddrlist.setCancelStatus();
				mMyProgressView.show(1, 6, false);						
			}			
		};
	}
	
	//右上角新增地址
	private void doNavBtnRightClicked(){
		Intent intent = new Intent();
		intent.setClass(this, UserAddrDetailActivity.class);
		startActivityForResult(intent, flagAddrDetail);//resultCode会返回给onAcitvityResult()方法
	}
	
	//点击地址项，进入地址编辑页面
	private void doListItemClick(int _index){
		
		if(mListItem != null)
		{
			// Indexes at or past the row count are ignored, as are rows without an addrinfo entry.
			if(_index < mListItem.size())
			{
				// Each row map stores its address under the key "addrinfo", the key that
				// procCmdGetUseraddrlistResp writes.
				CmdRespMetadata_addrinfo addrinfo = (CmdRespMetadata_addrinfo) mListItem.get(_index).get("addrinfo");
				
				if(addrinfo != null)
				{
					gotoAddrDetailActivity(addrinfo);
				}
			}
		}
	}
	
	//进入地址编辑页面
	private void gotoAddrDetailActivity(CmdRespMetadata_addrinfo _addrinfo){
		
		Intent intent = new Intent();
		intent.setClass(this, UserAddrDetailActivity.class);
		// pageFlag 1 plus the serialized address under "getAddrinfo" mark an edit. The new-address
		// launch in doNavBtnRightClicked sends neither extra.
		intent.putExtra("pageFlag", 1);
		
		Bundle data = new Bundle();
		data.putSerializable("getAddrinfo", _addrinfo);
		// 将Bundle对象assign给Intent
		intent.putExtras(data);
		
		startActivityForResult(intent, flagAddrDetail);//resultCode会返回给onAcitvityResult()方法
	}	
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       return super.onKeyDown(keyCode, event);
    }	
	
	//发送命令
	private void procCmdGetUseraddrlistLoad(){
		if(mCmdDataServiceBinder == null)
			return;		
		mMyProgressView.show(1, 3, true);
		
		long cacheValidtime = 0;
		// The static flag is false until the first NotifyListviewDataChanged, so the first load in
		// the process passes the current time. Every later load passes the user's last login time.
		// For example, a second visit to this screen sends lastlogintime instead of now.
		if(!isFristLoaddata)
			cacheValidtime = System.currentTimeMillis();
		else
			cacheValidtime = mUserBaseInfo.lastlogintime;
		
		mCmdGetUseraddrlist.setCmdRequestUrl("http://cmdsvr.example/ngjclientsvr.php?type=0");
		mCmdGetUseraddrlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_SERVER_CRYPTO_KEY");
		Message cmdMsg = mCmdGetUseraddrlist.makeCmdRequestMessage(mMsgHandler, null, null, userId,  null,  0, cacheValidtime);
		mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
		MyLoger.i("cmddata", mCmdGetUseraddrlist.toRequestString());		
	}	
	
	//刷新操作调用 接口
	private void procCmdGetUseraddrlistRefresh(){
		if(mCmdDataServiceBinder == null){
			return;			
		}
		
		mCmdGetUseraddrlist.setCmdRequestUrl("http://cmdsvr.example/ngjclientsvr.php?type=0");
		mCmdGetUseraddrlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_SERVER_CRYPTO_KEY");
		// Unlike the initial load, a refresh always passes the current time and does not show the
		// progress view, since the pull-down view shows its own indicator.
		Message cmdMsg = mCmdGetUseraddrlist.makeCmdRequestMessage(mMsgHandler, null, null, userId, null, 0, System.currentTimeMillis());
		mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
		MyLoger.i("cmddata", mCmdGetUseraddrlist.toRequestString());		
	}
	
//	下一页调用 接口
	private void procCmdGetUseraddrlistNextpage(){
		if(mCmdDataServiceBinder == null)
			return;
		
		// A null message means the command refused to build a next-page request. The user is told,
		// and the load-more indicator is closed with false so it does not spin forever.
		Message cmdMsg = mCmdGetUseraddrlist.makeCmdRequestNextpage(mMsgHandler);
		if(cmdMsg != null){			
			// The page shown is one past the current counter, so after two loaded pages the toast
			// reads page 3.
			Toast.makeText(this, "正在获取 " + (mCmdGetUseraddrlist.getCurrPage() + 1) + "页", Toast.LENGTH_SHORT).show();
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
		}
		else{
			Toast.makeText(this, "暂时不能获取 " + (mCmdGetUseraddrlist.getCurrPage() + 1) + "页数据", Toast.LENGTH_SHORT).show();
			mPullDownView.notifyDidLoadMore(false);									
		}		
	}		
		
	//结果接收
	private boolean procCmdGetUseraddrlistResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		boolean procStatus = false;

		// Replies that do not match this command are left unparsed and reported as not handled.
		if(!mCmdGetUseraddrlist.checkMsgCmdResp(_msgCmdNetdataResp)){
			return procStatus;			
		}
		mCmdGetUseraddrlist.parserResponse(_msgCmdNetdataResp.bytedata);
		
		MyLoger.d("respdata",mCmdGetUseraddrlist.getRespdataObj().toString());
		
		// When the response code calls for re-authentication, the method returns early and leaves
		// the list and progress view untouched.
		if(isNeedProcAuth(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).respcode)){
			return procStatus;
		}
		if(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).respcode == 0)
		{
			MyLoger.v(tag, ">>>>获取地址数据成功");
			// Page 0 means a fresh load, so old rows are dropped first. Later pages are appended.
			if(mCmdGetUseraddrlist.getCurrPage() == 0){
				mListItem.clear();
			}

			if(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).useraddrlist != null && ((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).useraddrlist.size() != 0)
			{
				//数据集合转储
				for (int i = 0; i < ((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).useraddrlist.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					CmdRespMetadata_addrinfo addrinfo = ((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).useraddrlist.get(i);
					map.put("addrinfo", addrinfo);
					mListItem.add(map);
				}	
				// The page counter only advances when a page actually brings rows. For example, a
				// first reply with 5 addresses clears the list, adds 5 rows and moves the counter
				// from 0 to 1.
				mCmdGetUseraddrlist.addCurrPage();		
				NotifyListviewDataChanged(true, false);
			}
			else
			{
				// An empty successful page tells the pull-down view there is no more data, which
				// hides further load-more.
				NotifyListviewDataChanged(true, true);
			}
		}
		else if(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).respcode == 3)
		{
			
		}
		else if(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).respcode == 19)
		{
			
		}
		// After the first successful load, a failing reply still has to close any running refresh
		// or load-more indicator.
		if(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).respcode != 0 && mLoaddata)
		{
			mPullDownView.notifyDidRefresh(false);
			mPullDownView.notifyDidLoadMore(false);
		}
		
		//状态控制
	    if(!mListItem.isEmpty())
	    	mMyProgressView.dismiss();
	    else
	    {
	    	// An empty list shows state (1, 5) when the server answered successfully with no
	    	// addresses, and state (1, 6) when the request failed.
	    	if(((CmdRespD_GetUseraddrlist)mCmdGetUseraddrlist.getRespdataObj()).respcode == 0)
	    		mMyProgressView.show(1, 5, false);
	    	else
	    		mMyProgressView.show(1, 6, false);
	    }
	    procStatus = true;
	    
		return procStatus;
	}
	
	/**
	 * 通知列表数据刷新
	 * @param _isSuccess 是否成功接收到数据 true:表示成功接收到数据
	 * @param _isNoMoreData 是否需要隐藏"更多"按钮 true:表示隐藏"更多"按钮
	 */
	private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData){
		// Setting this static flag switches every later initial load in the process over to the
		// last-login cache time.
		if(!isFristLoaddata)
			isFristLoaddata = true;
		
		//notify the adapter that the data set has changed
		if(_isSuccess)
			mListItemAdapter.notifyDataSetChanged();	
		
		//notify the pulldownview that the data-load has complete. 
		if(!mLoaddata)
		{
			// The first completed load reports through notifyDidDataLoad. Every later one reports
			// as a refresh. The load-more state is updated in both cases.
			mLoaddata = true;
			mPullDownView.notifyDidDataLoad(_isNoMoreData);
		}
		else
			mPullDownView.notifyDidRefresh(_isNoMoreData);
		mPullDownView.notifyDidLoadMore(_isNoMoreData);	
	}	
		
	/**
	 * 处理Cmd结果消息回调
	 * @param _msg 结果消息，data为相应的服务类
	 */
    private void OnMessageHandler(Message _msg){
    	boolean procStatus = false;
    	switch(_msg.what){
    	// Only messages with this code are handled, and their obj is expected to be a
    	// MsgCmdNetdataResp.
    	case 32770:{
    		MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
    		MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
    		procStatus = procCmdGetUseraddrlistResp(msgCmdNetdataResp);
    		if(procStatus)
    			break;
    		break;
    	}
    	}
    }

    
    //回调函数
    public void onActivityResult(int requsetCode, int resultCode, Intent intent){
    	MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);
    	// The list is refreshed only when the detail screen returns result code 1 with the "addOk"
    	// extra set to true. Any other result leaves the list as it is.
    	if(requsetCode == flagAddrDetail && resultCode == 1)
    	{
	 		Boolean addOk = intent.getBooleanExtra("addOk", false);//false是给不知情者一个默认值而已
	 		
	 		if(addOk == true)
	 		{
	 			//刷新数据
	 			procCmdGetUseraddrlistRefresh();
	 		}
    	}
    }
}
