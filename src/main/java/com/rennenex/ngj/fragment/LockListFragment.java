/*
 * Lists the signed-in user's keys of one category, chosen by the "keytype" argument, from the
 * local KeyInfoDao store. When no key matches, a second list shows photo URLs instead.
 * onCreateView builds the views, loads every key into allKeys and filters them into keyList, the
 * list that lockAdapter shows. Pull-to-refresh and every activity result ask the host
 * ManagerLockListActivity to refreshLocks. The host then pushes data back through refreshKeyList,
 * setPhotoUrls and finishLoading. Taps on rows open the family key or gate lock screens, and
 * adapter callbacks edit or share a key.
 */
package com.rennenex.ngj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.LockListAdapter;
import com.rennenex.ngj.adapter.LockListListener;
import com.rennenex.ngj.adapter.PhotoAdapter;
import com.rennenex.ngj.activity.AddLockHelpActivity;
import com.rennenex.ngj.activity.EditFamilyKeyActivity;
import com.rennenex.ngj.activity.ManagerFamilyKeyActivity;
import com.rennenex.ngj.activity.ManagerGateLockActivity;
import com.rennenex.ngj.activity.ManagerLockListActivity;
import com.rennenex.ngj.activity.SearchLockActivity;
import com.rennenex.ngj.activity.ShareFamilyKeyActivity;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyinfo;
import com.rennenex.ngj.global.KeyInfoDao;
import com.rennenex.ngj.ui.ZListView.widget.ZListView;
import com.rennenex.ngj.ui.ZListView.widget.ZListViewListener;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

public class LockListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, LockListListener, ZListViewListener {

	private View rootView;
	private RelativeLayout parentLayout;
	private ZListView keyListView;
	ZListView photoListView;
	/**
	 * Filtered keys shown by lockAdapter; allKeys holds the unfiltered query result.
	 */
	ArrayList<CmdRespMetadata_keyinfo> keyList;
	ArrayList<CmdRespMetadata_keyinfo> pendingKeys;
	private LockListAdapter lockAdapter;
	private ArrayList<String> photoUrls;
	private RelativeLayout bangLayout;
	private TextView bangText;
	private PhotoAdapter photoAdapter;
	private int keyType; // 钥匙类别
	private ArrayList<CmdRespMetadata_keyinfo> allKeys;// 钥匙列表

	private void initViews() {
		parentLayout = (RelativeLayout) rootView.findViewById(R.id.layParent);
		keyListView = (ZListView) rootView.findViewById(R.id.mZlistView);
		photoListView = (ZListView) rootView.findViewById(R.id.mListView);
		bangLayout = (RelativeLayout) rootView.findViewById(R.id.layBang);
		bangText = (TextView) rootView.findViewById(R.id.tvBang);
		photoListView.setVisibility(View.GONE);

		// The value is converted through toString, so it may be stored as an int or a string. A
		// missing "keytype" throws.
		keyType = Integer.valueOf(getArguments().get("keytype").toString());

		if (keyType == 0) {
			bangText.setText("绑定门锁");
		} else if (keyType == 1) {
			bangText.setText("绑定门禁");
		}

		allKeys = new ArrayList<CmdRespMetadata_keyinfo>();
		keyList = new ArrayList<CmdRespMetadata_keyinfo>();
		pendingKeys = new ArrayList<CmdRespMetadata_keyinfo>();
		lockAdapter = new LockListAdapter(getActivity(), keyList, keyType);
		keyListView.setAdapter(lockAdapter);
		keyListView.setDividerHeight(0);
		keyListView.setDivider(null);
		keyListView.setPullLoadEnable(false);
		keyListView.setXListViewListener(this);
		lockAdapter.setListener(this);

		bangLayout.setOnClickListener(this);
		keyListView.setOnItemClickListener(this);

		photoUrls = new ArrayList<String>();
		photoAdapter = new PhotoAdapter(getActivity(), photoUrls);
		photoListView.setPullLoadEnable(false);
		photoListView.setAdapter(photoAdapter);
		// The photo list's refresh goes to a separate listener, while the key list's refresh comes
		// to this fragment's onRefresh.
		photoListView.setXListViewListener(new LockListRefreshListener(this));

	}

	private ArrayList<CmdRespMetadata_keyinfo> loadAllKeys() {

		if (allKeys != null && allKeys.size() > 0)
			allKeys.clear();
		// Fills allKeys in place after it was cleared, so the same list instance is returned on
		// every call.
		KeyInfoDao.queryKeys(getActivity().getContentResolver(),
				((ManagerLockListActivity) getActivity()).getAppData().getUserInfo().userid,
				allKeys);

		return allKeys;
	}

	private void filterKeysByType() {
		if (keyList != null && keyList.size() > 0)
			keyList.clear();
		// Keeps only keys whose keytype equals the fragment's keyType. lockAdapter is not notified
		// here, so the new contents appear on its next notify.
		for (CmdRespMetadata_keyinfo key : allKeys) {
			if (key.keytype == keyType)
				keyList.add(key);
		}
		if (!getActivity().isFinishing())
			((ManagerLockListActivity) getActivity()).refreshLocks();
	}

	/** 打开添加门锁界面 */
	private void openAddLock() {
		// 判断类型
		if (keyType == 0) {
			// For door locks, the help screen is opened when CommonUtils.needsAddLockHelp says so;
			// otherwise the lock search opens with request code 8197. Other key types always open
			// the help screen, with flags 1 instead of 0.
			if (CommonUtils.needsAddLockHelp(getActivity())) {
				Intent intent = new Intent(getActivity(), AddLockHelpActivity.class);
				intent.setFlags(0);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), SearchLockActivity.class);
				intent.setFlags(0);
				startActivityForResult(intent, 8197);
			}
		} else {
			Intent intent = new Intent(getActivity(), AddLockHelpActivity.class);
			intent.setFlags(1);
			startActivity(intent);
		}

	}

	/** 启动门禁界面 */
	private void openGateLock(String strKeyId) {
		Intent intent = new Intent(getActivity(), ManagerGateLockActivity.class);
		intent.putExtra("keyid", strKeyId);
		startActivityForResult(intent, 8193);
	}

	/** 启动家用钥匙界面 */
	private void openFamilyKeyManager(String strKeyId) {
		Intent intent = new Intent(getActivity(), ManagerFamilyKeyActivity.class);
		intent.putExtra("keyid", strKeyId);
		startActivityForResult(intent, 8193);
	}

	public static LockListFragment newInstance(Bundle bundle) {
		LockListFragment fragment = new LockListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/** 分享钥匙 */
	private void shareKey(String strKeyID) {
		Intent intent = new Intent(getActivity(), ShareFamilyKeyActivity.class);
		intent.putExtra("keyid", strKeyID);
		startActivity(intent);
	}

	/**
	 * 编辑钥匙
	 */
	private void editKey(String keyID) {
		Intent intent = new Intent(getActivity(), EditFamilyKeyActivity.class);
		intent.putExtra("keyid", keyID);
		// Uses request code 8194, but onActivityResult treats every code and result the same way.
		startActivityForResult(intent, 8194);
	}

	/**
	 * Unlike filterKeysByType, this notifies the adapter and does not call refreshLocks. With no
	 * keys it stops the refresh and notifies the adapter without switching list visibility.
	 */
	public void refreshKeyList() {

		// The return value is not needed because the filtering below reads the allKeys field
		// directly.
		loadAllKeys();
		if (keyList != null && keyList.size() > 0)
			keyList.clear();
		for (CmdRespMetadata_keyinfo key : allKeys) {
			if (key.keytype == keyType)
				keyList.add(key);
		}
		if (keyList != null && keyList.size() > 0) {
			keyListView.stopRefresh();
			photoListView.setVisibility(View.GONE);
			keyListView.setVisibility(View.VISIBLE);
			lockAdapter.notifyDataSetChanged();
		} else {
			keyListView.stopRefresh();
			lockAdapter.notifyDataSetChanged();
		}

	}

	public void finishLoading() {
		// Only stops the key list's refresh indicator; the data and list visibility are left
		// unchanged.
		keyListView.stopRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_locklist, container,
					false);
		}

		// The cached rootView is detached from any earlier container before it is returned again,
		// since a view with a parent cannot be added elsewhere.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initViews();
		loadAllKeys();
		filterKeysByType();

		return rootView;
	}

	@Override
	public void onRefresh() {
		if (!getActivity().isFinishing())
			((ManagerLockListActivity) getActivity()).refreshLocks();
	}

	@Override
	public void onClick(View v) {
		if (v == bangLayout) {
			openAddLock();
		}
	}

	@Override
	public void onEditClick(int pos) {
		editKey(keyList.get(pos).keyid);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (!getActivity().isFinishing()) {
			// Any result, whatever its request code or result code, makes the host reload the
			// locks.
			Logger.e("onActivityResult", requestCode + ">>>>" + resultCode);
			((ManagerLockListActivity) getActivity()).refreshLocks();
		}
	}

	public void setPhotoUrls(ArrayList<String> photoUrls) {
		// The photo list replaces the key list only when no key of this type exists. A null
		// keyList skips the swap.
		if (keyList != null && keyList.size() <= 0) {
			photoListView.setVisibility(View.VISIBLE);
			keyListView.setVisibility(View.GONE);
		}
		if (this.photoUrls != null && this.photoUrls.size() > 0)
			this.photoUrls.clear();
		// The argument shadows the field and must not be null, since it is iterated directly. Its
		// items are copied into the field list that photoAdapter holds.
		for (String url : photoUrls) {
			this.photoUrls.add(url);
		}
		Logger.e("updatePhoto", this.keyType + ">>>>>>>>>>>" + this.photoUrls.toString());
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onShareClick(int position) {
		// Only keys of type 0 can be shared; any other type gets a toast instead.
		if (keyList.get(position).type == 0) {
			shareKey(keyList.get(position).keyid);
		} else {
			CommonUtils.showToast(getActivity(), "该钥匙不能分享", 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and the rest are shifted by one, so a tap at position 3 opens
		// keyList.get(2). The adapter callbacks onEditClick and onShareClick index keyList
		// directly, without this shift.
		if (position > 0) {
			if (keyType == 0)
				openFamilyKeyManager(keyList.get(position - 1).keyid);
			else
				openGateLock(keyList.get(position - 1).keyid);
		}
	}

	/**
	 * Pull-to-load is disabled on both lists in initViews, so nothing is done here.
	 */
	@Override
	public void onLoadMore() {

	}

}
