/*
 * Shows the logged-in user's push messages in a pull-down list. Nothing happens until the command
 * data service connects. At that point the user id is read, the push-message command and its reply
 * handler are built, the views are set up and a first request is sent. Replies reach the handler
 * as messages and are parsed into one map per message under the key "pushmsginfo". Those maps
 * replace the list contents, and the progress view then shows either the list or an empty or
 * failure state. Pull-to-refresh and the progress view's retry button resend the same command.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_Message;
import com.rennenex.ngj.cmd.CmdD_GetPushmsg;
import com.rennenex.ngj.cmd.resp.CmdRespD_GetPushmsg;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_pushmsginfo;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageListActivity extends BaseActivity {
	private static String tag = "MessageListActivity";

	/**
	 * Static, so every instance in the process shares it. It is false until the first reply
	 * reaches NotifyListviewDataChanged and then stays true. procCmdGetPushmsgLoad uses it to pick
	 * which time to send.
	 */
	private static boolean isFristLoaddata = false;
	

	/** 导航Bar左部按钮 */
	private RelativeLayout navBtnLeft;
	/** 导航Bar右部按钮 */
	private RelativeLayout navBtnRight;

	private PullDownView mPullDownView;
	/**
	 * This is the same list object handed to the adapter. procCmdGetPushmsgResp clears and refills
	 * it in place, then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	private MyListAdapter_Message mListItemAdapter;
	/**
	 * False until the first list notification, so NotifyListviewDataChanged calls
	 * notifyDidDataLoad once and notifyDidRefresh after that.
	 */
	private boolean mLoaddata;

	private MessageListActivityHandler mMsgHandler;

	private CmdD_GetPushmsg mCmdGetPushmsg;

	private MyProgressView mMyProgressView;
	/**
	 * Stays null if the binder or its user info is missing when the service connects; it is sent
	 * with every request.
	 */
	private Long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_navnormal_pulldown);
	}

	@Override
	public void onCmdDataServiceConnected() {

		// The screen is built only once the service is bound, because every request goes through
		// mCmdDataServiceBinder; a user who is not logged in just leaves.
		if (isLogin()) {
			readUserConfigdata();
			// The command and handler must exist before LoadData, because its first request uses
			// both.
			createCmdList();
			LoadData();
		} else {
			this.finish();
		}
	}

	private void readUserConfigdata() {
		if (mCmdDataServiceBinder != null
				&& mCmdDataServiceBinder.getUserInfo() != null) {
			userId = mCmdDataServiceBinder.getUserInfo().userid;
		}
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

		mMsgHandler = new MessageListActivityHandler(this);

		mCmdGetPushmsg = new CmdD_GetPushmsg();
		mCmdGetPushmsg.setSeqidRange(65537, 131071);
		mCmdGetPushmsg.setRespdataObj(new CmdRespD_GetPushmsg());
		mCmdGetPushmsg.setUserid(mUserBaseInfo.loginid);
	}

	private void LoadData() {
		getOutMyBundle();
		// Creates the views, the adapter and mMyProgressView, which the following request shows at
		// once.
		initPageElements();
		procCmdGetPushmsgLoad();
	}

	private void getOutMyBundle() {

	}

	private void initPageElements() {
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MessageListActivity.this.finish();
			}
		});
		ImageView imgBtnLeft = (ImageView) findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);
		TextView txtBtnLeft = (TextView) findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);

		TextView navTitle = (TextView) findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.msg_centre));

		mPullDownView = (PullDownView) findViewById(R.id.mPullDownView);

		mListItem = new ArrayList<HashMap<String, Object>>();
		mListItemAdapter = new MyListAdapter_Message(mMyApplication, mListItem);
		mListItemAdapter.setOnMyListAdapter_MessageListener(new MyListAdapter_Message.MyListAdapter_MessageListener() {
			
			@Override
			public void onMyMsgRowClick(String _wapUrl) {
				doMyMsgRowClick(_wapUrl);
			}
		});
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh resends with the current time and without the progress view; the
				// reply comes back through the same handler as the first load.
				procCmdGetPushmsgRefresh();
			}

			@Override
			public void onLoadMore() {

			}
		});

		LinearLayout mColumnListLayout = (LinearLayout) findViewById(R.id.columnListLayout);

		// Overlays the list area. Retry resends the first-load request. Cancel marks the pending
		// command cancelled and shows state 6, the same state a failed reply with an empty list
		// gets.
		mMyProgressView = new MyProgressView(MessageListActivity.this,
				mColumnListLayout, mPullDownView) {
			@Override
			public void onClickRefresh() {
				mMyProgressView.show(1, 4, true);

				procCmdGetPushmsgLoad();
			}

			@Override
			public void onClickCancel() {
				mCmdGetPushmsg.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}
		};
	}
	
	private void doMyMsgRowClick(String _wapUrl) {
		// Rows without a URL do nothing; otherwise the URL and a fixed title go out under the keys
		// MyWebView reads.
		if (!TextUtils.isEmpty(_wapUrl)) {
			Intent intent = new Intent();			
			intent.setClass(this, MyWebView.class);
			intent.putExtra("url", _wapUrl);
			intent.putExtra("title", "消息详情");
			startActivity(intent);
		}
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,
			int _errorCode) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private void procCmdGetPushmsgLoad() {
		if (mCmdDataServiceBinder != null) {
			mMyProgressView.show(1, 3, true);

			// While isFristLoaddata is false, meaning no reply has been shown yet in this process,
			// the request carries the current time. Later loads carry mUserBaseInfo.lastlogintime
			// instead.
			long cacheValidtime = -1;

			if (!isFristLoaddata) {
				cacheValidtime = System.currentTimeMillis();
			} else {
				cacheValidtime = mUserBaseInfo.lastlogintime;
			}

			mCmdGetPushmsg
					.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			// Token fields are read at send time, so each request uses the current token info.
			mCmdGetPushmsg.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "APP_KEY_PLACEHOLDER");
			Message cmdMsg = mCmdGetPushmsg.makeCmdRequestMessage(
					mMsgHandler, userId, cacheValidtime);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdGetPushmsg.toRequestString());
		}
	}

	/**
	 * Same request as procCmdGetPushmsgLoad, except that the progress view is left alone and the
	 * time is always now.
	 */
	private void procCmdGetPushmsgRefresh() {
		if (mCmdDataServiceBinder != null) {
			mCmdGetPushmsg
					.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			mCmdGetPushmsg.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "APP_KEY_PLACEHOLDER");

			Message cmdMsg = mCmdGetPushmsg.makeCmdRequestMessage(mMsgHandler, userId,
					System.currentTimeMillis());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdGetPushmsg.toRequestString());
		}
	}

	/**
	 * Returns true only when the reply passes checkMsgCmdResp and needs no re-authentication;
	 * otherwise this method changes nothing on screen.
	 */
	private boolean procCmdGetPushmsgResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean respstatus = false;

		if (mCmdGetPushmsg.checkMsgCmdResp(_msgCmdNetdataResp) == true) {
			mCmdGetPushmsg.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetPushmsg.getRespdataObj().toString());

			if (!isNeedProcAuth(((CmdRespD_GetPushmsg) mCmdGetPushmsg
					.getRespdataObj()).respcode)) {
				
				if (((CmdRespD_GetPushmsg) mCmdGetPushmsg.getRespdataObj()).respcode == 0) {
					MyLoger.v(tag, ">>>>获取推送消息成功");
					
					// Old rows are dropped only on success, so a failed reply keeps whatever was
					// shown before.
					if (mListItem != null && mListItem.size() > 0) {
						mListItem.clear();
					}
					
					if (((CmdRespD_GetPushmsg) mCmdGetPushmsg.getRespdataObj()).pushmsglist != null) {
						for (int i = 0; i < ((CmdRespD_GetPushmsg) mCmdGetPushmsg
								.getRespdataObj()).pushmsglist.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							
							CmdRespMetadata_pushmsginfo pushmsginfo = ((CmdRespD_GetPushmsg) mCmdGetPushmsg
									.getRespdataObj()).pushmsglist.get(i);
							map.put("pushmsginfo", pushmsginfo);
							
							mListItem.add(map);
						}
					}
					
					NotifyListviewDataChanged(true, true);

				} else if (((CmdRespD_GetPushmsg) mCmdGetPushmsg.getRespdataObj()).respcode != 3
						&& ((CmdRespD_GetPushmsg) mCmdGetPushmsg.getRespdataObj()).respcode != 19) {
					DialogUtil.showDialog(
							this,
							"获取消息失败, "
									+ MyCommanFunc
											.parseErrorCodeCommon(((CmdRespD_GetPushmsg) mCmdGetPushmsg
													.getRespdataObj()).respcode),
							false);
				}
				
				if (((CmdRespD_GetPushmsg) mCmdGetPushmsg.getRespdataObj()).respcode != 0) {
					NotifyListviewDataChanged(false, true);
				}
				
				// Example: respcode 0 with an empty pushmsglist leaves the list empty, so state 5
				// is shown. Respcode 7 after an earlier successful load keeps the old rows, so the
				// progress view is dismissed behind the error dialog.
				if (!mListItem.isEmpty()) {
					// 当列表中数据不为空时，隐藏加载进度框
					mMyProgressView.dismiss();
				} else {
					// 如果页面数据为空，显示加载失败或无数据提示框
					if (((CmdRespD_GetPushmsg) mCmdGetPushmsg.getRespdataObj()).respcode == 0) {
						mMyProgressView.show(1, 5, false);
					} else {
						mMyProgressView.show(1, 6, false);
					}
				}
				respstatus = true;
			}

		}
		return respstatus;
	}

	/**
	 * Marks the first load done, redraws rows only on success, and reports the load or refresh as
	 * finished. Both callers pass true for _isNoMoreData, so load-more is reported finished every
	 * time as well.
	 */
	private void NotifyListviewDataChanged(boolean _isSuccess,
			boolean _isNoMoreData) {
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
	 * Runs on the handler's thread for each reply; messages with any other what value are ignored.
	 */
	private void OnMessageHandler(Message _msg) {

		// 32770: network data response from the command data service
		if (_msg.what == 32770) {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			procCmdGetPushmsgResp(msgCmdNetdataResp);
		}

	}

	/**
	 * Static and holding only a weak reference, so a queued reply does not keep a finished
	 * activity alive; replies that arrive after the activity is collected are dropped.
	 */
	static class MessageListActivityHandler extends Handler {
		WeakReference<MessageListActivity> mActivity;

		public MessageListActivityHandler(MessageListActivity activity) {
			mActivity = new WeakReference<MessageListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}

	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode
				+ ", resultCode =" + resultCode);
	}
}
