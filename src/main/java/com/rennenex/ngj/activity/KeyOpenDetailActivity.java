/*
 * Shows one key user's details and that user's lock-opening log, and lets the user's name be
 * changed. initViews reads the key id and user record from the launching Intent, fills the header
 * fields, prepares the rename dialog and sends the first log request. The handlers and request
 * methods rely on initCmds having created lockLogRequest and keyNameRequest. Responses reach
 * onCmdResponse, which tries the log handler, then the rename handler, then the base class. A
 * rename or a result from EditFamilyKeyActivity sets modified, and the back button then returns
 * result code 100.
 */
package com.rennenex.ngj.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.LockLogAdapter;
import com.rennenex.ngj.cmd.CmdErrorHandler;
import com.rennenex.ngj.cmd.KeyNameRequest;
import com.rennenex.ngj.cmd.LockLogRequest;
import com.rennenex.ngj.cmd.resp.CmdResponse;
import com.rennenex.ngj.cmd.resp.LockLogResponse;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyuserinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_lockloginfo;
import com.rennenex.ngj.ui.ClearEditText;
import com.rennenex.ngj.ui.PullToRefreshHeader;
import com.rennenex.ngj.ui.ZListView.widget.ZListView;
import com.rennenex.sdk.net.cmd.RequestCallback;
import com.rennenex.sdk.net.cmd.RequestInfo;
import com.rennenex.sdk.net.cmd.RequestResult;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 钥匙用户详情及开锁记录
 */
public class KeyOpenDetailActivity extends BaseActivity implements View.OnClickListener {

	private String keyId; // 钥匙id
	private CmdRespMetadata_keyuserinfo keyUserInfo; // 钥匙信息
	/**
	 * Copied from keyUserInfo.userid and sent with each first-page log request.
	 */
	private long keyUserId;

	private TextView titleText; // 标题
	private RelativeLayout navBtnLeft;
	private RelativeLayout navBtnRight;
	private TextView leftText;
	private TextView rightText;
	private ImageView leftImage;
	private ImageView rightImage;

	private TextView nameText; // 姓名
	private TextView typeText; // 用户类型
	private TextView accountText; // 账号
	private TextView bindTimeText; // 绑定时间
	private TextView lastUsedText; // 上次使用
	private ZListView listView;
	private RelativeLayout editLayout;
	private PtrFrameLayout ptrFrame;
	private View dialogView;
	AlertDialog editDialog;

	/**
	 * The same list instance is handed to the adapter, so it is only changed in place and followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<CmdRespMetadata_lockloginfo> lockLogInfos;
	private LockLogAdapter adapter;
	LockLogRequest lockLogRequest;
	KeyNameRequest keyNameRequest;
	private ClearEditText nameEdit; // 修改名称的输入框
	private TextView cancelText;
	private TextView commitText;

	/**
	 * Set by a successful rename here or a 100 result from the edit screen, and read when the back
	 * button is pressed.
	 */
	private boolean modified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyopendetail);

	}

	@Override
	public void initViews() {
		// readIntentExtras must run first because fillKeyInfo and refreshLockLogs read
		// keyUserInfo, keyId and keyUserId; initEditDialog creates nameEdit and commitText, which
		// onClick and handleRenameResult use.
		readIntentExtras();
		initNavBar();
		initListView();
		fillKeyInfo();
		initEditDialog();

		refreshLockLogs();
	}

	@Override
	public void resetRefreshState() {
		ptrFrame.refreshComplete();
		listView.stopRefresh();
	}

	/**
	 * 从前一个Activity中获取Extras
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// keyUserId comes from the deserialized record rather than from a separate extra.
			keyUserInfo = (CmdRespMetadata_keyuserinfo) intent.getSerializableExtra("keyuserinfo");
			keyId = intent.getStringExtra("keyid");
			keyUserId = keyUserInfo.userid;
		}
	}

	/**
	 * 初始化导航栏
	 */
	private void initNavBar() {
		titleText = (TextView) findViewById(R.id.navTitle);
		titleText.setText("钥匙用户");
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
		leftImage = (ImageView) findViewById(R.id.imgBtnLeft);
		leftText = (TextView) findViewById(R.id.txtBtnLeft);

		navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.GONE);
		rightImage = (ImageView) findViewById(R.id.imgBtnRight);
		rightText = (TextView) findViewById(R.id.txtBtnRight);

	}

	private void initListView() {
		nameText = (TextView) findViewById(R.id.tvName);
		typeText = (TextView) findViewById(R.id.tvType);
		accountText = (TextView) findViewById(R.id.tvAccount);
		bindTimeText = (TextView) findViewById(R.id.tvBangTime);
		lastUsedText = (TextView) findViewById(R.id.tvLast);
		listView = (ZListView) findViewById(R.id.mListView);
		editLayout = (RelativeLayout) findViewById(R.id.layEdit);
		ptrFrame = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
		editLayout.setOnClickListener(this);

		lockLogInfos = new ArrayList<CmdRespMetadata_lockloginfo>();
		adapter = new LockLogAdapter(this, lockLogInfos);
		listView.setAdapter(adapter);
		// The list's own pull refresh stays off because ptrFrame handles pulling down;
		// pull-to-load starts off and onLockLogsLoaded turns it on when a full batch arrives.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setXListViewListener(new LogListLoadListener(this));

		// 下拉刷新
		final PullToRefreshHeader header = new PullToRefreshHeader(this);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(new LogListRefreshListener(this, header));
		ptrFrame.setPtrHandler(new LogPtrHandler(this));

	}

	/**
	 * 填充钥匙用户的信息
	 */
	private void fillKeyInfo() {
		nameText.setText(keyUserInfo.username);
		// type is used as an index into the keyuserinfo_type string array, so it must lie within
		// that array's range.
		typeText.setText(getResources().getStringArray(R.array.keyuserinfo_type)[keyUserInfo.type]);
		accountText.setText(keyUserInfo.mobile);
		// Every "-" becomes "." and the last three characters are cut; the replacement keeps the
		// length, so the original length is valid for substring. A value shaped yyyy-MM-dd
		// HH:mm:ss shows as yyyy.MM.dd HH:mm. The string needs at least three characters.
		bindTimeText.setText(keyUserInfo.createdate.replace("-", ".").substring(0, keyUserInfo.createdate.length() - 3));
		lastUsedText.setText(keyUserInfo.lastusedate.replace("-", ".").substring(0, keyUserInfo.lastusedate.length() - 3));
	}

	@Override
	public void onCmdEvent(int subRequestType, int eventType, String bizToken, boolean success, int errorNo, String errorMsg) {
	}

	@Override
	public boolean onRequestInfo(RequestInfo request, boolean failure) {
		return false;
	}

	@Override
	public boolean onRequestResult(RequestResult result, boolean failure) {
		return false;
	}

	@Override
	public boolean onCmdResponse(RequestCallback response, CmdResponse data, JSONObject originResult, boolean populateError) {
		// Each handler returns true once it claims the response, so later handlers are skipped; a
		// response that neither request matches falls through to the base class.
		boolean ret = false;

		if (!ret) {
			ret = handleLockLogResult(response, data, originResult, populateError);
		}

		if (!ret) {
			ret = handleRenameResult(response, data, originResult, populateError);
		}

		if (!ret) {
			ret = super.onCmdResponse(response, data, originResult, populateError);
		}

		return ret;
	}

	private boolean handleLockLogResult(RequestCallback response, CmdResponse data, JSONObject originResult, boolean populateError) {
		boolean ret = false;

		// A matched response is consumed even when it carries an error, so the rename handler
		// never sees it.
		if (lockLogRequest.matches(response)) {
			listView.stopRefresh();
			ptrFrame.refreshComplete();
			// The raw data goes to the command manager first; the result code and log list are
			// then read from the LockLogResponse attached in initCmds, where 0 means success.
			getCmdManager().handleResponse(lockLogRequest, data, originResult);
			if (((LockLogResponse) lockLogRequest.getResponse()).resultCode == 0) {
				onLockLogsLoaded(((LockLogResponse) lockLogRequest.getResponse()).lockLogInfos);
			} else if (!populateError) {
				ptrFrame.refreshComplete();
				listView.stopRefresh();
				CmdErrorHandler.showError(this, lockLogRequest);
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * 重命名处理
	 */
	private boolean handleRenameResult(RequestCallback response, CmdResponse data, JSONObject originResult, boolean populateError) {
		boolean ret = false;

		if (keyNameRequest.matches(response)) {
			getCmdManager().handleResponse(keyNameRequest, data, originResult);
			// On success the new name shown is taken from nameEdit, not from the response.
			if (((CmdResponse) keyNameRequest.getResponse()).resultCode == 0) {
				// 重命名成功
				CommonUtils.showToast(this, "修改成功", 1);
				editDialog.dismiss();
				nameText.setText(nameEdit.getText().toString());
				modified = true;
			} else if (!populateError) {
				CmdErrorHandler.showError(this, keyNameRequest);
			}
			ret = true;
		}

		return ret;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initCmds() {
		super.initCmds();
		lockLogRequest = new LockLogRequest();
		// Both requests use the same request-type pair, and each gets its own response object that
		// the handlers read back after handleResponse.
		lockLogRequest.setRequestType(65537, 131071);
		lockLogRequest.setResponse(new LockLogResponse());

		keyNameRequest = new KeyNameRequest();
		keyNameRequest.setRequestType(65537, 131071);
		keyNameRequest.setResponse(new CmdResponse());
	}

	/**
	 * 刷新
	 */
	public void refreshLockLogs() {
		long timestamp = CommonUtils.showProgress((BaseActivity) this, (BaseFragmentActivity) null);
		// Sets the current account's user id, this key and this key user, with a final argument of
		// 1; loadFirstPage differs only in the second argument to sendRequest.
		lockLogRequest.setParams(getCmdManager().getUserInfo().userid, keyId, keyUserId, 1);
		getCmdManager().sendRequest(lockLogRequest, true, -1L, timestamp, true, false);
	}

	/**
	 * 加载下一页
	 */
	public void loadNextPage() {
		if (getCmdManager() != null) {
			// No parameters are reset, so the request keeps the page state advanced by nextPage;
			// when there is no next page, the toast names page getPageIndex() + 1.
			if (lockLogRequest.hasNextPage()) {
				long timestamp = CommonUtils.showProgress((BaseActivity) this, (BaseFragmentActivity) null);
				getCmdManager().sendRequest(lockLogRequest, true, -1L, timestamp, true, false);
			} else {
				Toast.makeText(this, "暂时不能获取 " + (lockLogRequest.getPageIndex() + 1) + "页数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 加载第一页的数据
	 */
	public void loadFirstPage() {
		long timestamp = CommonUtils.showProgress((BaseActivity) this, (BaseFragmentActivity) null);
		lockLogRequest.setParams(getCmdManager().getUserInfo().userid, keyId, keyUserId, 1);
		getCmdManager().sendRequest(lockLogRequest, false, -1L, timestamp, true, false);
	}

	/**
	 * lockLogs加载成功
	 * 
	 * @param logs
	 */
	public void onLockLogsLoaded(ArrayList<CmdRespMetadata_lockloginfo> logs) {
		if (logs != null && logs.size() > 0) {
			// Old entries are cleared only when the request's page index is 0, so a first-page
			// load replaces the list and later pages append to it.
			if (lockLogInfos != null && lockLogInfos.size() > 0 && lockLogRequest.getPageIndex() == 0) {
				lockLogInfos.clear();
			}
			for (CmdRespMetadata_lockloginfo lockLog : logs) {
				lockLogInfos.add(lockLog);
			}

			// A batch of 20 or more enables pull-to-load. For example, a first batch of 20 fills
			// the list and enables loading; a following batch of 7 is appended and disables it.
			if (logs.size() >= 20) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}

			adapter.notifyDataSetChanged();

			// The page state advances only after a non-empty batch; an empty batch only disables
			// pull-to-load, and null changes nothing.
			lockLogRequest.nextPage();
		} else if (logs != null && logs.size() <= 0) {
			listView.setPullLoadEnable(false);
			Logger.e("lockloginfos无数据状态页面", true + "");

		}
	}

	@Override
	public void onClick(View v) {
		if (v == navBtnLeft) {
			if (modified) {
				// Result code 100 tells the calling activity that the name changed; without a
				// change, no result is set.
				setResult(100);
			}
			finish();
		} else if (v == editLayout) {
			openEditFamilyKey(keyId, keyUserInfo.keyuserid);
		} else if (v == commitText) {
			if (!TextUtils.isEmpty(nameEdit.getText())) {
				submitRename();
			} else {
				CommonUtils.showToast(this, "请填写正确名称", 1);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 8193 matches the request code from openEditFamilyKey, and 100 matches the changed code
		// this screen returns; modified is set even when no data comes back.
		if (requestCode == 8193 && resultCode == 100) {
			if (data != null) {
				String name = data.getStringExtra("name");
				nameText.setText(name);
			}
			modified = true;
		}
	}

	/**
	 * 提交重命名的请求
	 */
	public void submitRename() {
		keyNameRequest.setParams(getCmdManager().getUserInfo().userid, keyId, keyUserInfo.keyuserid, nameEdit.getText().toString());
		// No progress dialog is shown for the rename, unlike the log requests; the outcome arrives
		// through handleRenameResult.
		getCmdManager().sendRequest(keyNameRequest, false, -1L, -1L, false, true);
	}

	/**
	 * 打开家庭钥匙信息
	 */
	private void openEditFamilyKey(String keyid, long keyuserid) {
		Intent intent = new Intent(this, EditFamilyKeyActivity.class);
		intent.putExtra("keyid", keyid);
		intent.putExtra("type", 2);
		intent.putExtra("userid", keyuserid);
		// The "userid" extra carries keyuserid; onActivityResult receives the answer under request
		// code 8193.
		startActivityForResult(intent, 8193);
	}

	private void initEditDialog() {
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_changekeyname, null);

		nameEdit = (ClearEditText) dialogView.findViewById(R.id.mClearEditText);
		cancelText = (TextView) dialogView.findViewById(R.id.tvCancel);
		commitText = (TextView) dialogView.findViewById(R.id.tvCommit);

		// Commit goes through this activity's onClick so the empty-name check runs; cancel uses
		// its own listener.
		cancelText.setOnClickListener(new CancelClickListener(this));
		commitText.setOnClickListener(this);
	}
}
