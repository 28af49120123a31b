/*
 * Shows a shop's details followed by a paged list of its comments, with a pull-down view for
 * refresh and load-more and a bottom button that leads to order entry or to login. After the base
 * class reports the data service as connected, it builds the comment-list command and the image
 * caches, then reads the shop and location extras. It then sets up the views, seeds the list with
 * two shop-info rows and sends the first-page request. Replies reach ShopDetailActivityHandler and
 * pass through OnMessageHandler to procCmdGetCommentlistResp, which appends comment rows, advances
 * the page counter and updates the pull-down and progress views. An order-input result of 1 is
 * handed back to the caller together with a hasNewOrder flag.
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
import com.rennenex.ngj.adapter.MyListAdapter_ShopDetail;
import com.rennenex.ngj.cmd.CmdC_GetCommentlist;
import com.rennenex.ngj.cmd.resp.CmdRespC_GetCommentlist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_commentinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopDetailActivity extends BaseActivity {

	// 内部用类定义
	static class ShopDetailActivityHandler extends Handler {
		WeakReference<ShopDetailActivity> mActivity;

		public ShopDetailActivityHandler(ShopDetailActivity activity) {
			mActivity = new WeakReference<ShopDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (null != mActivity && null != mActivity.get()) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}

	/**
	 * Behaves the same as ShopDetailActivityHandler and forwards to the same OnMessageHandler.
	 */
	static class LoginHandler extends Handler {
		WeakReference<ShopDetailActivity> mActivity;

		public LoginHandler(ShopDetailActivity activity) {
			mActivity = new WeakReference<ShopDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (null != mActivity && null != mActivity.get()) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}

	// 定义命令对象
	private CmdC_GetCommentlist mCmdGetCommentlist;

	// 其它数据
	private static String tag = "ShopDetailActivity";
	/**
	 * Because it is static, every instance shares this flag, and it stays true for the process
	 * once any instance has handled a reply; later first-page loads then use the last login time
	 * as cache validity.
	 */
	private static boolean isFristLoaddata = false;
	/**
	 * This flag is per instance: the first reply calls notifyDidDataLoad and later replies call
	 * notifyDidRefresh.
	 */
	private boolean mLoaddata;

	// 定义对应各发送命令的handler
	private ShopDetailActivityHandler mMsgHandler;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;

	// 从其它页面传入的参数
	private CmdRespMetadata_shopinfo shopinfo;
	private int currentServiceType;
	private long shopid;
	private double getLatitude;
	private double getLongitude;
	private String getCity;
	private String getCityCode;
	private String getStreet;

	// 已经获取或下发的数据
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_ShopDetail mListItemAdapter;

	private RelativeLayout navBtnLeft;
	private RelativeLayout navBtnRight;

	private PullDownView mPullDownView;
	private MyProgressView mMyProgressView;

	private WidgetBottomBtnView layBottomBtn;

	private boolean hasNewOrder = false;
	private boolean hideBottomBtn;

	/**
	 * Request code for OrderInputActivity; onActivityResult matches results against it.
	 */
	private int flagOrderIput = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// createCmdList must run before LoadData, because initPageElements hands mImgCacheManage
		// and mImgLoader to the adapter and startToLoadData uses mCmdGetCommentlist and
		// mMsgHandler.
		readUserConfigdata();
		createCmdList();
		LoadData();
	}

	// 读取用户配置信息
	private void readUserConfigdata() {
	}

	// 创建命令对象
	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new ShopDetailActivityHandler(this);

		mCmdGetCommentlist = new CmdC_GetCommentlist();
		mCmdGetCommentlist.setSeqidRange(65537, 131071);
		mCmdGetCommentlist.setRespdataObj(new CmdRespC_GetCommentlist());
		mCmdGetCommentlist.setUserid(mUserBaseInfo.loginid);
		
		//创建对象缓存和缓存使用资源
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();

	}

	// 加载界面
	private void LoadData() {
		getOutMyBundle();
		initPageElements();
		insertFirstTowRecords();
		startToLoadData();
	}

	private void getOutMyBundle() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to 0, 0.0, false or null, and shopinfo stays null when
			// absent, in which case no header rows are added.
			shopid = intent.getLongExtra("shopid", 0);
			currentServiceType = intent.getIntExtra("currentServiceType", 0);
			getLatitude = intent.getDoubleExtra("getLatitude", 0);
			getLongitude = intent.getDoubleExtra("getLongitude", 0);
			getCity = intent.getStringExtra("getCity");
			getCityCode = intent.getStringExtra("getCityCode");
			getStreet = intent.getStringExtra("getStreet");
			hideBottomBtn = intent.getBooleanExtra("hideBottomBtn", false);
			
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				shopinfo = (CmdRespMetadata_shopinfo) bundle.getSerializable("shopinfo");
			}
		}
	}

	private void initPageElements() {
		// 设置主导航条元素
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShopDetailActivity.this.finish();
			}
		});
		ImageView imgBtnLeft = (ImageView) findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);
		TextView txtBtnLeft = (TextView) navBtnLeft.findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);

		TextView navTitle = (TextView) findViewById(R.id.navTitle);
		navTitle.setText("锁匠详情");

		layBottomBtn = (WidgetBottomBtnView) findViewById(R.id.layBottomBtn);
		// When hidden, the bottom button gets no listener, so order entry cannot be reached from
		// this screen.
		if(hideBottomBtn){
			layBottomBtn.setVisibility(View.GONE);
		}else{
			layBottomBtn.initMyButtom(0, R.drawable.icon_button_fbgd, getResources().getString(R.string.order_now));
			layBottomBtn.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {

				@Override
				public void onWidgetBottomBtnViewListenerClicked() {
					doWidgetBottomBtnClicked();
				}
			});
		}

		// listview相关元素
		mPullDownView = (PullDownView) findViewById(R.id.mPullDownView);

		mListItem = new ArrayList<HashMap<String, Object>>();
		// The adapter is given mListItem itself, so later list changes appear only after
		// notifyDataSetChanged.
		mListItemAdapter = new MyListAdapter_ShopDetail(getApplicationContext(),
				mListItem, mCmdDataServiceBinder, mImgCacheManage, mImgLoader);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				procGetCommentlistRefresh();
			}

			@Override
			public void onLoadMore() {
				procCmdGetCommentlistNextpage();
			}
		});
		mPullDownView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int index, long arg3) {
						doListItemClick(index);
					}
				});

		LinearLayout mColumnListLayout = (LinearLayout) findViewById(R.id.columnListLayout);
		mMyProgressView = new MyProgressView(ShopDetailActivity.this,
				mColumnListLayout, mPullDownView) {

			@Override
			public void onClickRefresh() {
				// Retry shows the progress view and requests the first page again; cancel marks
				// the pending command as cancelled and switches the progress view to another
				// state.
				mMyProgressView.show(1, 4, true);
				procGetCommentlistRefresh();
			}

			@Override
			public void onClickCancel() {
				mCmdGetCommentlist.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}
		};
	}

	// 每次对该页重新进入时需要插入的前两条新内容
	private void insertFirstTowRecords() {
		// The same map is added twice, so both leading rows refer to one shopinfo entry. With
		// shopinfo null the list stays empty and comments start at index 0. The method is also
		// called after a page-0 reply to rebuild these rows.
		if (mListItem != null && mListItem.size() > 0) {
			mListItem.clear();
		}
		if(shopinfo != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("shopinfo", shopinfo);
			mListItem.add(map);
			mListItem.add(map);
		}
	}

	private void startToLoadData() {
		procCmdGetCommentlistLoad();
	}

	private void doListItemClick(int _index) {
		MyLoger.v(tag, ">>>>点击不处理");
	}

	private void doWidgetBottomBtnClicked() {
		// LoginActivity is started without a result, so after logging in the user must tap the
		// button again to reach order input.
		if (isLogin()) {
			Intent intent = new Intent();
			intent.setClass(ShopDetailActivity.this, OrderInputActivity.class);
			intent.putExtra("currentServiceType", currentServiceType);
			intent.putExtra("shopid", shopid);
			intent.putExtra("getLatitude", getLatitude);
			intent.putExtra("getLongitude", getLongitude);
			intent.putExtra("getCity", getCity);
			// The city code and street go out under the keys userCityId and userAddress, not the
			// keys this activity reads them by.
			intent.putExtra("userCityId", getCityCode);
			intent.putExtra("userAddress", getStreet);
			startActivityForResult(intent, flagOrderIput);
		}else {
			showLoginActivity();
		}
	}
	
	private void showLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(ShopDetailActivity.this, LoginActivity.class);
		intent.putExtra("userCityName", getCity);
		intent.putExtra("userCityId", getCityCode);
		startActivity(intent);
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,
			int _errorCode) {
		// nothing to do here;
	}
	
	// 返回结果并关闭页面
	private void finishMyPageWithAnimation() {
		// The launching intent is reused as result data, so the caller gets its own extras back
		// plus hasNewOrder, with result code 1.
		Intent intent = getIntent();
		intent.putExtra("hasNewOrder", hasNewOrder);
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}// onKeyDown

	// 读取第一页数据
	private void procCmdGetCommentlistLoad() {
		if (mCmdDataServiceBinder != null) {
			mMyProgressView.show(1, 3, true);

			// Example: on the first visit in a process the current time is used; on a later visit
			// to any shop detail, once the static flag is set, lastlogintime is used instead.
			long cacheValidtime = 0;
			if(isFristLoaddata == false) {
				cacheValidtime = System.currentTimeMillis();		// 首页读取默认为从服务器拉取数据
			}
			else {
				cacheValidtime = mUserBaseInfo.lastlogintime;		// 刷新为取缓存数据(最短)
			}
			mCmdGetCommentlist
					.setCmdRequestUrl("http://testserver.example/clientsvr.php?type=0");  // 取测试数据
			mCmdGetCommentlist.setCrypto(mTokenInfo.uid,
					mTokenInfo.sid, true, mTokenInfo.secretkey, true,
					"REPLACE_WITH_KEY");
			// The reply is delivered to mMsgHandler and comes back through OnMessageHandler.
			final Message cmdMsg = mCmdGetCommentlist.makeCmdRequestMessage(mMsgHandler
					, null, null, 0L, shopid, 0L, 0, cacheValidtime);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdGetCommentlist.toRequestString());
		}
	}

	// 刷新数据表
	private void procGetCommentlistRefresh() {
		// Refresh always passes the current time and does not show the progress view itself; the
		// retry path shows it before calling.
		if (mCmdDataServiceBinder != null) {
			mCmdGetCommentlist
					.setCmdRequestUrl("http://testserver.example/clientsvr.php?type=0");  // 取测试数据
			mCmdGetCommentlist.setCrypto(mTokenInfo.uid,
					 mTokenInfo.sid,true,mTokenInfo.secretkey,true,
					 "REPLACE_WITH_KEY");
			Message cmdMsg = mCmdGetCommentlist.makeCmdRequestMessage(mMsgHandler
					, null, null, 0L, shopid, 0L, 0, System.currentTimeMillis());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdGetCommentlist.toRequestString());
		}
	}

	// 加载下一页数据
	private void procCmdGetCommentlistNextpage() {
		if (mCmdDataServiceBinder != null) {
			Message cmdMsg = mCmdGetCommentlist
					.makeCmdRequestNextpage(mMsgHandler);
			// A null message means no next-page request can be made, so only the load-more
			// indicator is stopped. The page shown is getCurrPage() + 1: a counter of 2 reads page
			// 3.
			if (cmdMsg != null) {
				Toast.makeText(ShopDetailActivity.this, "正在获取 " + (mCmdGetCommentlist.getCurrPage() + 1) + "页", Toast.LENGTH_SHORT).show();
				mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			}
			else {
				Toast.makeText(ShopDetailActivity.this, "暂时不能获取 " + (mCmdGetCommentlist.getCurrPage() + 1) + "页数据", Toast.LENGTH_SHORT).show();
				mPullDownView.notifyDidLoadMore(false);
			}
		}
	}

	// 对收到的网络命令回应包进行处理
	private boolean procCmdGetCommentlistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean rslt = false;
		// A reply that fails this check is ignored and the method returns false.
		if (mCmdGetCommentlist.checkMsgCmdResp(_msgCmdNetdataResp)) {
			rslt = true;
			mCmdGetCommentlist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata",
					mCmdGetCommentlist.getRespdataObj().toString());

			// When the code calls for authentication, the method returns false before touching the
			// list or the progress view.
			if(isNeedProcAuth(((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj())
					.respcode)) {
				return false;
			}
			
			if (((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).respcode == 0) {
				// 刷新后清除旧数据，并重新插入店铺信息
				if (mCmdGetCommentlist.getCurrPage() == 0 && mListItem != null && mListItem.size() > 0) {
					mListItem.clear();
					insertFirstTowRecords();
				}
				// 处理下发的数据，并追加到显示列表中
				if(((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).commentlist != null
				&& ((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).commentlist.size() != 0) {
					CmdRespMetadata_commentinfo commentinfo;
					HashMap<String, Object> map;
					for (int i = 0; i < ((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).commentlist.size(); i++) {
						map = new HashMap<String, Object>();
						commentinfo = ((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).commentlist.get(i);
						map.put("commentinfo", commentinfo);
						mListItem.add(map);
					}
					// The counter advances only for a non-empty page, so an empty reply keeps the
					// page and reports no more data.
					mCmdGetCommentlist.addCurrPage();
					
					NotifyListviewDataChanged(true, false);
				}
				// 没有更多
				else {
					NotifyListviewDataChanged(true, true);
				}
			} 
			else {
				// 除错误码3和19外，提示数据获取失败
				if(((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).respcode != 3
						&& ((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).respcode != 19) {
					DialogUtil.showDialog(ShopDetailActivity.this, "数据获取失败, "
							+ MyCommanFunc.parseErrorCodeCommon(((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).respcode), false);
				}
				NotifyListviewDataChanged(false, false);
			}
			
			// Header rows count as well: with shopinfo set and zero comments the list has 2 rows,
			// so the progress view is dismissed.
			if (!mListItem.isEmpty()) {
				mMyProgressView.dismiss();
			} 
			else if (((CmdRespC_GetCommentlist) mCmdGetCommentlist.getRespdataObj()).respcode == 0) {
				mMyProgressView.show(1, 5, false);
			} 
			else {
				mMyProgressView.show(1, 6, false);
			}
		}
		return rslt;
	}

	// 通知Listview数据已变化，_isNoMoreData：是否没有更多数据
	private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData) {
		// 首次加载数据完成后设置标志位
		if(!isFristLoaddata) {
			// Setting this makes later first-page loads, in any instance, use the login-time cache
			// validity.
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
		// This call always runs, so whichever gesture started the request, its indicator is
		// stopped.
		mPullDownView.notifyDidLoadMore(_isNoMoreData);
	}

	// 事件处理方法
	private void OnMessageHandler(Message _msg) {
		// Messages with any other code are ignored.
		if (_msg.what == 32770) {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			if (procCmdGetCommentlistResp(msgCmdNetdataResp)) {
				// cmd消息处理完毕
			}
		}
	}

	// 接收自动返回的请求
	@Override
	public void onActivityResult(int requsetCode, int resultCode,
			Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode ="
				+ resultCode);
		// Other request or result codes leave the screen open.
		if ( requsetCode == flagOrderIput
				&& resultCode == 1) {
			hasNewOrder = intent.getBooleanExtra("hasNewOrder", false);
			finishMyPageWithAnimation();
		}
	}
}
