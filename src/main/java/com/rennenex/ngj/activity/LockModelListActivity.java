/*
 * Shows a selectable list of lock models for one brand and hands the tapped model back to the
 * caller. When the data service connects, the activity builds the model-list command and its
 * handler, reads the brand from the intent extras, wires the pull-down list, adapter and progress
 * view, then sends the first load request. Responses come back as handler messages and are parsed
 * into mListItem, where each row is a map holding a "modelinfo" entry; a leading empty map is
 * added when the brand's tjflag is 1. The adapter and pull-down view are then notified.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_LockModel;
import com.rennenex.ngj.cmd.CmdB_GetModellist;
import com.rennenex.ngj.cmd.resp.CmdRespB_GetModellist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_brandinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_modelinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LockModelListActivity extends BaseActivity
{
	private static String tag = "LockModelListActivity"; 
	
	private LockModelListActivityHandler mMsgHandler;
	
	/**
	 * Static, so it lasts across instances of this activity for the whole process. Once any
	 * response has been shown, later first loads send mUserBaseInfo.lastlogintime as the cache
	 * validity time instead of the current time.
	 */
	private static boolean isFristLoaddata = false;	//在进入主程序后是否发起过数据加载
	/**
	 * Per instance: the first shown response calls notifyDidDataLoad on the pull-down view, and
	 * every later one calls notifyDidRefresh.
	 */
	private boolean mLoaddata;//在该页面是否发起过数据加载
	
	/**
	 * Filled from the "brandinfo" intent extra. Its brandid goes into every request, and its
	 * tjflag decides whether the list starts with an empty row.
	 */
	private CmdRespMetadata_brandinfo brandinfo;
	
	private  MyProgressView mMyProgressView;
	//导航条
	private ViewGroup layNavNormal;
	private RelativeLayout navBtnLeftNormal;
	
	private ViewGroup layNavTop;
	private RelativeLayout navBtnLeftTop;
	
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	
	/**
	 * Rows shown by the adapter. Responses clear and refill this same list object in place, then
	 * notify the adapter.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_LockModel mListItemAdapter;
	private PullDownView mPullDownView;
	
	/**
	 * One command object is reused for load, refresh and cancel. Its response object holds the
	 * most recently parsed reply.
	 */
	private CmdB_GetModellist mCmdGetModellist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_lock_model);
	}

	@Override
	public void onCmdDataServiceConnected()
	{
		// createCmdList must run before LoadData. initPageElements hands mImgCacheManage and
		// mImgLoader to the adapter, and the requests need mCmdGetModellist and mMsgHandler.
		readUserConfigdata();
		createCmdList();
		LoadData();
	}
	
	private void readUserConfigdata()
	{
	}
	
	private void createCmdList()
	{
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new LockModelListActivityHandler(this);
		mCmdGetModellist = new CmdB_GetModellist();
		mCmdGetModellist.setSeqidRange(65537, 131071);
		mCmdGetModellist.setRespdataObj(new CmdRespB_GetModellist());
		mCmdGetModellist.setUserid(mUserBaseInfo.loginid);
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}

	private void LoadData()
	{
		// Runs before initPageElements because the adapter constructor receives brandinfo.
		getOutMyBundle();		
		initPageElements(); 
		procCmdGetModellistLoad();
	}
	
	private void getOutMyBundle()
	{
        Intent mIntent = getIntent();
        if(mIntent != null)
        {
	        Bundle mBundle = mIntent.getExtras();
	        if(mBundle != null)
	        {
	        	brandinfo = (CmdRespMetadata_brandinfo)mBundle.getSerializable("brandinfo");
	        }
        }
	}
	
	private void initPageElements()
	{
		initMyNavBar();
		
		mPullDownView = (PullDownView)this.findViewById(R.id.mPullDownView);
		mListItem = new ArrayList<HashMap<String, Object>>();
		mListItemAdapter = new MyListAdapter_LockModel(getApplicationContext(), 
				brandinfo, mListItem, mCmdDataServiceBinder, mImgCacheManage, mImgLoader);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
	    	
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() 
		{//实现Pull加载相关事件回调的具体行为
			// A pull-down always sends a fresh request with the current time as cache validity
			// time; see procCmdGetModellistRefresh.
			public void onRefresh() 
			{
				procCmdGetModellistRefresh();
			}
			
			public void onLoadMore() 
			{//不支持加载更多
				
			}
		});
		
		mListItemAdapter.setOnMyListAdapter_LockModelListener(new MyListAdapter_LockModel.MyListAdapter_LockModelListener()
		{
			public void onSingleModelinfoClick(int _position)
			{
				doSingleModelinfoClick(_position);
			}
		});
		
		final LinearLayout mColumnListLayout = (LinearLayout)this.findViewById(R.id.columnListLayout);
		// The progress view covers the list while loading. Its refresh button shows a loading
		// state and resends. Its cancel button marks the command cancelled and switches to another
		// state.
		mMyProgressView = new MyProgressView(this, mColumnListLayout, mPullDownView)
		{
			@Override
			public  void onClickRefresh()
			{
				mMyProgressView.show(1, 4, true);
				procCmdGetModellistRefresh();
			}
			public  void onClickCancel()
			{
				mCmdGetModellist.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}
		};
	}
	
	/**
	 * Both navigation bars get a back button that just finishes the activity. The normal bar is
	 * then shown and the top bar hidden.
	 */
	private void initMyNavBar()
	{
		layNavNormal = (ViewGroup)this.findViewById(R.id.layNavNormal);
    	navBtnLeftNormal = (RelativeLayout)layNavNormal.findViewById(R.id.navBtnLeft);
    	navBtnLeftNormal.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			finish();
    		}
    	});
    	
    	layNavTop = (ViewGroup)this.findViewById(R.id.layNavTop);
    	navBtnLeftTop = (RelativeLayout)layNavTop.findViewById(R.id.navBtnLeft);
    	navBtnLeftTop.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			finish();
    		}
    	});
    	
    	showNormalBrandNav();
	}
	
	private void showNormalBrandNav()
	{
		layNavNormal.setVisibility(View.VISIBLE);
		layNavTop.setVisibility(View.GONE);
		
		ImageView imgBtnLeft = (ImageView)layNavNormal.findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);
		TextView txtBtnLeft = (TextView)layNavNormal.findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);
		TextView navTitle = (TextView)layNavNormal.findViewById(R.id.navTitle);
		String navTitleStr = this.getResources().getString(R.string.select_lock_model);
		navTitle.setText(navTitleStr);
		
		ViewGroup navBtnRight = (ViewGroup)layNavNormal.findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The alternative bar uses white icon and text and keeps its title invisible.
	 */
	private void showTopBrandNav()
	{
		layNavNormal.setVisibility(View.GONE);
		layNavTop.setVisibility(View.VISIBLE);
		
		ImageView imgBtnLeft = (ImageView)layNavTop.findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh_w);
		TextView txtBtnLeft = (TextView)layNavTop.findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);
		txtBtnLeft.setTextColor(this.getResources().getColor(R.color.white));
		
		TextView navTitle = (TextView)layNavTop.findViewById(R.id.navTitle);
		String navTitleStr = this.getResources().getString(R.string.select_lock_model);
		navTitle.setText(navTitleStr);
		navTitle.setTextColor(this.getResources().getColor(R.color.white));
		navTitle.setVisibility(View.INVISIBLE);
		
		ViewGroup navBtnRight = (ViewGroup)layNavTop.findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);
	}
	
	private void doSingleModelinfoClick(int _position)
	{
		MyLoger.v(tag, ">>>doSingleModelinfoClick"+_position);
		// Positions at or past the end of the list are ignored.
		if(mListItem != null && mListItem.size() > _position)
		{
			CmdRespMetadata_modelinfo modelinfo = (CmdRespMetadata_modelinfo)mListItem.get(_position).get("modelinfo");
			// The empty leading row added for tjflag 1 has no "modelinfo", so tapping it does
			// nothing.
			if(modelinfo != null)
			{//如果是推荐品牌为空
				// The launching intent is reused as the result carrier. The caller receives result
				// code 1 with the "modelinfo" extra.
				Intent intent = this.getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("modelinfo", modelinfo);
				intent.putExtras(bundle);
				this.setResult(1, intent);
				finish();
			}
		}
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode)
	{
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	private void procCmdGetModellistLoad()
	{
 		if ( mCmdDataServiceBinder != null )
 		{
 			// Shows the loading state before sending. The response handler later dismisses it or
 			// swaps it for an empty or error state.
 			mMyProgressView.show(1, 3, true);

 			long cacheValidtime;
 			// Example: the first load after process start sends System.currentTimeMillis(). Every
 			// load after any response has been shown sends lastlogintime instead.
 			if( !isFristLoaddata )
 			{//still not loaddata
 				cacheValidtime = System.currentTimeMillis();
 			}
 			else
 				cacheValidtime = mUserBaseInfo.lastlogintime;
 			String url = "http://api.example/clientsvr.php?type=0";
 			mCmdGetModellist.setCmdRequestUrl(url);
 			mCmdGetModellist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_SECRET_KEY");
 			Message cmdMsg = mCmdGetModellist.makeCmdRequestMessage(mMsgHandler, null, null, brandinfo.brandid, cacheValidtime);
 			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
 			MyLoger.i("cmddata", mCmdGetModellist.toRequestString());
 		}
 	}
 	
 	/**
 	 * Unlike the initial load, this shows no progress state itself. Pull-to-refresh relies on the
 	 * pull-down view, and the progress view's refresh button shows its own state.
 	 */
 	private void procCmdGetModellistRefresh()
 	{
 		if ( mCmdDataServiceBinder != null )
 		{
 			String url = "http://api.example/clientsvr.php?type=0";
 			mCmdGetModellist.setCmdRequestUrl(url);
 			mCmdGetModellist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_SECRET_KEY");
 			Message cmdMsg = mCmdGetModellist.makeCmdRequestMessage(mMsgHandler, null, null, brandinfo.brandid, System.currentTimeMillis());
 			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
 			MyLoger.i("cmddata", mCmdGetModellist.toRequestString());
 		}
 	}
 	
 	/**
 	 * Returns false when the message is not a response to this command, or when the response code
 	 * requires re-authorisation. Otherwise the list and progress view are updated and it returns
 	 * true.
 	 */
 	private boolean procCmdGetModellistResp(MsgCmdNetdataResp _msgCmdNetdataResp)
 	{
 		boolean ret = false;
 		//检测消息
 		if(mCmdGetModellist.checkMsgCmdResp(_msgCmdNetdataResp))
 		{
 			mCmdGetModellist.parserResponse(_msgCmdNetdataResp.bytedata);
 			MyLoger.d("respdata", mCmdGetModellist.getRespdataObj().toString());
 			
 			if(isNeedProcAuth(((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).respcode))
 			{//需要重新授权
 			}else
 			{
 				// Example: with tjflag 1 and three models returned, the list becomes four rows
 				// (one empty map plus three modelinfo maps), and the progress view is dismissed.
 				if(((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).respcode == 0)
 				{//1.显示数据
 					MyLoger.v(tag, ">>>>获取型号数据成功");
 					if(mListItem != null && mListItem.size() > 0)
 					{
 						// The list is cleared only on response code 0. For any other code, rows
 						// shown earlier stay on screen.
 						mListItem.clear();
 					}
 					
 					if(brandinfo != null && brandinfo.tjflag == 1)
 					{
 						HashMap<String, Object> map = new HashMap<String, Object>();
 						mListItem.add(map);
 					}
 					
 					if((((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).modelist != null)
 							&& (((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).modelist.size() > 0))
 					{
 						for(int i = 0; i < ((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).modelist.size(); i++)
 						{
 							HashMap<String, Object> map = new HashMap<String, Object>();
 							CmdRespMetadata_modelinfo modelinfo = ((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).modelist.get(i);
 							map.put("modelinfo", modelinfo);
 							mListItem.add(map);
 						}
 					}
 					this.NotifyListviewDataChanged(true, true);
 				}
 				else if(((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).respcode == 3)
 				{						
 				}
 				else if(((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).respcode == 19)
 				{					
 				}
 				
 				//2. 判断是否加载为空，如果为空设置进度为空提示
 				if(!mListItem.isEmpty())//非空隐藏进度标记
 					mMyProgressView.dismiss();
 				else//显示进度标记空的状态
 				{
 					// An empty list after code 0 (for example tjflag 0 and no models) shows the
 					// empty state. An empty list after any other code shows the same state used
 					// when cancelling.
 					if(((CmdRespB_GetModellist)mCmdGetModellist.getRespdataObj()).respcode == 0)
 						mMyProgressView.show(1, 5, false);
 					else
 						mMyProgressView.show(1, 6, false);
 				}
 				ret = true;
 			}
 		}
 		return ret;
 	}
 	
 	/**
 	 * Callers pass true for _isNoMoreData, which also tells the pull-down view there is nothing
 	 * more to load, matching the empty onLoadMore.
 	 */
 	private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData)
 	{
 		if( !isFristLoaddata )
 			isFristLoaddata = true;
 		if(_isSuccess)
 		{
 			mListItemAdapter.notifyDataSetChanged();
 		}
 		if( !mLoaddata )
 		{
 			mLoaddata = true;
 			mPullDownView.notifyDidDataLoad(_isNoMoreData);
 		}
 		else
 			mPullDownView.notifyDidRefresh(_isNoMoreData);
 		mPullDownView.notifyDidLoadMore(_isNoMoreData);
 	}

	/**
	 * Only messages whose what equals 32770 are handled. Their obj is cast to MsgCmdNetdataResp,
	 * and all other messages are ignored.
	 */
	private void OnMessageHandler(Message _msg)
	{
		switch (_msg.what)
		{
			case 32770:
			{
				MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
				MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
				if (procCmdGetModellistResp(msgCmdNetdataResp))
				{
				}
				break;
			}
		}
	}

	/**
	 * Holds the activity weakly. Messages that arrive after the activity has been collected are
	 * dropped.
	 */
	static class LoginHandler extends Handler
	{
		WeakReference<LockModelListActivity> mActivity;

		public LoginHandler(LockModelListActivity activity)
		{
			mActivity = new WeakReference<LockModelListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if ((mActivity != null) && (mActivity.get() != null))
			{
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}
	
	/**
	 * The handler created in createCmdList and passed with each request. The weak reference keeps
	 * pending messages from holding the activity, and messages are dropped once it is gone.
	 */
	static class LockModelListActivityHandler extends Handler
	{
		WeakReference<LockModelListActivity> mActivity;

		public LockModelListActivityHandler(LockModelListActivity activity)
		{
			mActivity = new WeakReference<LockModelListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if ((mActivity != null) && (mActivity.get() != null))
			{
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}
}
