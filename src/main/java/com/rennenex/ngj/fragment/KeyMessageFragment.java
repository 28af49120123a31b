/*
 * Shows one key, named by the "keyid" argument and read from the local KeyInfoDao store, plus a
 * pull-to-refresh list of that key's users. onCreateView reads the argument, builds the views and
 * listeners, builds the rename dialog and then fills the views through refreshKeyInfo, in that
 * order. User loading is handed to the host ManagerFamilyKeyActivity via loadKeyUsers, and the
 * host answers through setKeyUsers, onRefreshFinished or onRefreshFailed. loadHelper shows status
 * over the layout in between. Editing goes through EditFamilyKeyActivity under request code 8193,
 * and a result of 100 for that code reloads the key.
 */
package com.rennenex.ngj.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.boryou.pubClass.PullToRefreshScrollView;
import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.KeyUserAdapter;
import com.rennenex.ngj.activity.BaseFragmentActivity;
import com.rennenex.ngj.activity.EditFamilyKeyActivity;
import com.rennenex.ngj.activity.ManagerFamilyKeyActivity;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyuserinfo;
import com.rennenex.ngj.global.KeyInfoDao;
import com.rennenex.ngj.ui.ClearEditText;
import com.rennenex.ngj.ui.ListPageLoader;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

public class KeyMessageFragment extends Fragment implements View.OnClickListener {

	PullToRefreshScrollView pullRefreshView ;
	private ListPageLoader loadHelper;
	ScrollView refreshableScrollView;
	private View mainView;
	private LinearLayout mainKeyLayout;
	private TextView lockNameText, useBgText;
	CmdRespMetadata_keyinfo keyInfo;// 钥匙信息
	/**
	 * Backing list handed to keyUserAdapter in initViews; it is changed in place so the adapter
	 * keeps seeing the same instance.
	 */
	ArrayList<CmdRespMetadata_keyuserinfo> keyUsers;
	private RelativeLayout editLayout;
	private ListView userListView;
	private KeyUserAdapter keyUserAdapter;
	private LinearLayout shareKeyLayout;
	private TextView shareKeyNameText, shareKeyManText, shareKeyStatusText,
			shareKeyTimeText, shareKeyStartText, shareKeyEndText,
			shareKeyOpenText, shareKeyOpenTimesText, shareKeyCommText,
			shareKeyNetWorkText, openLeftText, openRightText;
	private ImageView editImage;
	/**
	 * Kept across onCreateView calls so the pull-to-refresh layout is inflated only once per
	 * fragment instance.
	 */
	private View rootView;
	/** 更改钥匙名称 */
	private View keyNameDialogView;
	private ClearEditText keyNameEdit;
	private TextView cancelButton, commitButton;
	AlertDialog keyNameDialog;
	/**
	 * Read from the arguments under "keyid"; refreshKeyInfo does nothing while it is empty.
	 */
	String keyId;

	/** 初始化钥匙名称修改对话框组件 */
	private void initKeyNameDialog() {
		// Inflated with a null parent because the view is meant to sit inside a dialog rather than
		// the fragment's layout.
		keyNameDialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_changekeyname, null);
		keyNameEdit = (ClearEditText) keyNameDialogView
				.findViewById(R.id.mClearEditText);
		cancelButton = (TextView) keyNameDialogView.findViewById(R.id.tvCancel);
		commitButton = (TextView) keyNameDialogView
				.findViewById(R.id.tvCommit);

		// 点击事件监听
		cancelButton.setOnClickListener(new CancelClickListener(this));
		commitButton.setOnClickListener(this);

	}

	private void loadKeyIdArgument() {
		keyId = getArguments().getString("keyid");
	}

	private void initViews() {

		pullRefreshView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		// A ScrollView may hold only one direct child, so the content is swapped in after
		// removeAllViews; without that, the second onCreateView on the cached rootView would fail
		// when adding mainView again.
		refreshableScrollView = (ScrollView) pullRefreshView.getRefreshableView();
		pullRefreshView.setMode(1);

		mainView = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_keymessage, null);
		refreshableScrollView.removeAllViews();
		refreshableScrollView.addView(mainView);

		mainKeyLayout = (LinearLayout) mainView.findViewById(R.id.layMainkey);
		lockNameText = (TextView) mainView.findViewById(R.id.tvLockName);
		useBgText = (TextView) mainView.findViewById(R.id.tvUsebg);
		editLayout = (RelativeLayout) mainView.findViewById(R.id.layEdit);
		userListView = (ListView) mainView.findViewById(R.id.mListView);
		shareKeyLayout = (LinearLayout) mainView.findViewById(R.id.layShareKey);
		shareKeyNameText = (TextView) mainView
				.findViewById(R.id.tvShareKeyName);
		shareKeyManText = (TextView) mainView.findViewById(R.id.tvShareKeyMan);
		shareKeyStatusText = (TextView) mainView
				.findViewById(R.id.tvShareKeyStatus);
		shareKeyTimeText = (TextView) mainView
				.findViewById(R.id.tvShareKeyTime);
		shareKeyStartText = (TextView) mainView
				.findViewById(R.id.tvShareKeyStart);
		shareKeyEndText = (TextView) mainView.findViewById(R.id.tvShareKeyEnd);
		shareKeyOpenText = (TextView) mainView
				.findViewById(R.id.tvShareKeyOpen);
		shareKeyOpenTimesText = (TextView) mainView
				.findViewById(R.id.tvShareKeyOpentimes);
		shareKeyCommText = (TextView) mainView.findViewById(R.id.tvShareKeyComm);
		shareKeyNetWorkText = (TextView) mainView
				.findViewById(R.id.tvShareKeyNetWork);
		openLeftText = (TextView) mainView.findViewById(R.id.tvOpenleft);
		openRightText = (TextView) mainView.findViewById(R.id.tvOpenRignt);
		editImage = (ImageView) mainView.findViewById(R.id.imgEdit);

		// A fresh list and adapter are made on every onCreateView, so older user data is dropped
		// until the host loads it again.
		keyUsers = new ArrayList<CmdRespMetadata_keyuserinfo>();
		keyUserAdapter = new KeyUserAdapter(getActivity(), keyUsers);
		userListView.setAdapter(keyUserAdapter);
		userListView.setDivider(null);
		userListView.setDividerHeight(0);
		userListView.setOnItemClickListener(new KeyItemClickListener(this));

		bindListeners();

		// 创建加载帮助并注册回调接口
		loadHelper = new KeyListLoader(this, getActivity(), mainKeyLayout,
				userListView);

	}

	/** 绑定监听 */
	private void bindListeners() {
		editImage.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		pullRefreshView.setOnRefreshListener(new KeyRefreshListener(this));
	}

	/** 提交钥匙名称修改 */
	private void submitKeyName() {
		// 验证
		if (!validateKeyName())
			return;
		// Dismissed only after validation passes, so an empty name leaves the dialog open with the
		// toast shown.
		keyNameDialog.dismiss();
		// Activity处理
		if (!getActivity().isFinishing())
			((ManagerFamilyKeyActivity) getActivity()).changeKeyName(
					keyNameEdit.getText().toString());

	}

	/**
	 * 验证用户输入信息
	 */
	private boolean validateKeyName() {
		// Only emptiness is checked; any non-empty text, including spaces, is accepted.
		boolean validated = true;
		if (TextUtils.isEmpty(keyNameEdit.getText())) {
			CommonUtils.showToast(this.getActivity(), "请填写钥匙名称", 1);
			validated = false;
		}
		return validated;
	}

	/**
	 * 启动钥匙编辑Activity
	 * 
	 * @param strKeyId
	 *            钥匙ID
	 */
	private void startEditKeyActivity(String strKeyId) {
		// Request code 8193 is matched in onActivityResult, where a result of 100 re-reads the key
		// from the store.
		Intent intent = new Intent(getActivity(), EditFamilyKeyActivity.class);
		intent.putExtra("keyid", strKeyId);
		startActivityForResult(intent, 8193);
	}

	/**
	 * The bundle should carry the key id under "keyid", which loadKeyIdArgument reads.
	 */
	public static KeyMessageFragment newInstance(Bundle bundle) {
		KeyMessageFragment fragment = new KeyMessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void dismissLoading() {
		// Null check covers calls that arrive before initViews has created the helper.
		if (loadHelper != null)
			loadHelper.hide();
	}

	public void refreshKeyInfo() {

		// A new object is filled by queryKey on each call. The views are only updated when the id
		// is non-empty and queryKey returns a non-negative value; otherwise they keep their
		// previous text.
		keyInfo = new CmdRespMetadata_keyinfo();
		if (!TextUtils.isEmpty(keyId) && KeyInfoDao.queryKey(getActivity().getContentResolver(),
				((BaseFragmentActivity) getActivity()).getAppData().getUserInfo().userid, keyId, keyInfo) >= 0
				&& keyInfo != null) {
			lockNameText.setText(keyInfo.name);
			// casetype, status, validcheckflag and validnetflag index string arrays directly, so
			// each must lie within its array's bounds or getStringArray(...)[i] throws.
			useBgText.setText(getResources()
					.getStringArray(R.array.casetype)[keyInfo.casetype]);
			// Type 1 swaps the main key layout for the shared-key details. Any other type keeps
			// the main layout and skips every field below.
			if (keyInfo.type == 1) {
				mainKeyLayout.setVisibility(View.GONE);
				shareKeyLayout.setVisibility(View.VISIBLE);
				shareKeyNameText.setText(keyInfo.name);
				if (!TextUtils.isEmpty(keyInfo.fromusernickname))
					shareKeyManText.setText(keyInfo.fromusernickname);
				else
					shareKeyManText.setText(keyInfo.fromusernickname);
				shareKeyStatusText.setText(getResources()
						.getStringArray(R.array.status)[keyInfo.status]);
				if (keyInfo.status == 1)
					shareKeyStatusText.setTextColor(getResources().getColor(R.color.c44));
				// Dashes become dots, and the last three characters are dropped using the original
				// length, which matches because the replacement keeps the length. For example, a
				// 19-character "YYYY-MM-DD hh:mm:ss" becomes the 16-character "YYYY.MM.DD hh:mm".
				// Each date string needs at least three characters.
				shareKeyTimeText.setText(keyInfo.createdate.replaceAll("-", ".")
						.substring(0, keyInfo.createdate.length() - 3));
				shareKeyStartText
						.setText(keyInfo.validfromtime.replaceAll("-", ".")
								.substring(0, keyInfo.validfromtime.length() - 3));
				shareKeyEndText.setText(keyInfo.validtotime.replaceAll("-", ".")
						.substring(0, keyInfo.validtotime.length() - 3));
				// A visit limit of 0 is shown as unlimited and hides the surrounding labels.
				// Otherwise the limit and the visits used so far are shown.
				if (keyInfo.validvisits == 0) {
					shareKeyOpenText.setText("不限制");
					openLeftText.setVisibility(View.GONE);
					openRightText.setVisibility(View.GONE);
				} else {
					shareKeyOpenText.setText(String.valueOf(keyInfo.validvisits));
					shareKeyOpenTimesText.setText(String
							.valueOf(keyInfo.keyvisits));
				}
				shareKeyCommText.setText(getResources().getStringArray(
						R.array.validcheckflag)[keyInfo.validcheckflag]);
				shareKeyNetWorkText.setText(getResources().getStringArray(
						R.array.validcheckflag)[keyInfo.validnetflag]);
				// For shared keys, pull-to-refresh is enabled only when the key allows fetching
				// its users.
				if(keyInfo.can_getkeyuser==1){
					pullRefreshView.setPullToRefreshEnabled(true);
				}
				else{
					pullRefreshView.setPullToRefreshEnabled(false);
				}
			}
			// 请求钥匙用户
			if (!getActivity().isFinishing()&&keyInfo.can_getkeyuser==1)
				((ManagerFamilyKeyActivity) getActivity()).loadKeyUsers();
		}

	}

	public void onRefreshFailed() {
		// Ends the pull animation first so the failure state is not covered by a spinner still
		// running.
		pullRefreshView.onRefreshComplete();
		loadHelper.show(1, 6, 1, true);
	}

	public void onRefreshFinished() {

		pullRefreshView.onRefreshComplete();
		// Decides by the list's current item count: with rows the status overlay is hidden, with
		// none an empty state is shown.
		if (userListView.getCount() > 0) {
			if (loadHelper != null)
				loadHelper.hide();
		} else {
			if (loadHelper != null)
				loadHelper.show(1, 7, 0, true);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null)
			rootView = inflater.inflate(
					R.layout.fragment_keymessage_pull_scrollview, container,
					false);
		// The cached rootView may still be attached to a container from an earlier view creation,
		// and adding a view that has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		loadKeyIdArgument();
		initViews();
		initKeyNameDialog();
		refreshKeyInfo();
		return rootView;
	}

	/** 显示钥匙用户加载状态 */
	public void requestKeyUsers() {
		if (loadHelper != null)
			loadHelper.show(1, 3, 1, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 8193 is the code used by startEditKeyActivity. Any other result for it is ignored.
		if (requestCode == 8193
				&& resultCode == 100) {
			refreshKeyInfo();
		}
		else if (requestCode == 8194
				&& resultCode == 100) {
			// For 8194 with result 100 the whole key is reloaded by the host activity rather than
			// by this fragment.
			Logger.e("KEYOPENDETAIL", "true");
			if (!getActivity().isFinishing())
				((ManagerFamilyKeyActivity) getActivity()).refreshKey();

		}

	}

	/**
	 * 设置钥匙用户列表
	 * 
	 * @param newKeyUsers
	 *            钥匙用户列表
	 */
	public void setKeyUsers(ArrayList<CmdRespMetadata_keyuserinfo> newKeyUsers) {
		pullRefreshView.onRefreshComplete();
		// The list is cleared before copying, so a null or empty argument leaves no users and
		// shows the empty-list state.
		if (keyUsers != null && keyUsers.size() > 0)
			keyUsers.clear();
		if (newKeyUsers != null && newKeyUsers.size() > 0) {
			dismissLoading();
			for (CmdRespMetadata_keyuserinfo newKeyUser : newKeyUsers) {
				keyUsers.add(newKeyUser);
			}
			// After the copy the adapter is notified, then CommonUtils.setListViewHeight is
			// applied to the list so it is sized after the new item count is in place.
			keyUserAdapter.notifyDataSetChanged();
			CommonUtils.setListViewHeight(userListView);
		} else {
			loadHelper.show(1, 5, 1, true);
		}

	}

	@Override
	public void onClick(View v) {

		// Both the edit row and the edit icon open the same editor. The cancel button has its own
		// listener and is not handled here.
		if (v == editLayout) {
			startEditKeyActivity(keyId);
		} else if (v == editImage) {
			startEditKeyActivity(keyId);
		} else if (v == commitButton) {
			submitKeyName();
		}

	}

}
