/*
 * Displays lock log records for a ManagerFamilyKeyActivity, which owns all loading and paging. The
 * fragment asks it for data through requestLockLogs, refreshLockLogs and loadMoreLockLogs, and the
 * activity replies through showRecords, onDataLoaded or refreshData. It reads and advances the
 * page number with getLockLogPageNo and nextLockLogPage. Any other host activity makes the cast in
 * initList throw.
 */
package com.rennenex.ngj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.LockLogAdapter2;
import com.rennenex.ngj.activity.ManagerFamilyKeyActivity;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_lockloginfo;
import com.rennenex.ngj.ui.ListPageLoader;
import com.rennenex.ngj.ui.ZListView.widget.ZListView;
import com.rennenex.ngj.ui.ZListView.widget.ZListViewListener;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

public class OpenLockRecordFragment extends Fragment implements ZListViewListener{
	private View rootView;
	private ZListView listView;
	private RelativeLayout parentLayout;
	private LockLogAdapter2 adapter;
	ManagerFamilyKeyActivity activity;
	private ArrayList<CmdRespMetadata_lockloginfo> records;
	ListPageLoader pullHelper;
	private View dividerLine;
	
	/**
	 * Shows the loading state and asks the activity for the first logs, but only while the
	 * activity is not finishing. It runs on every onCreateView, so a recreated view asks again.
	 */
	private void initList(){

		listView = (ZListView) rootView.findViewById(R.id.mZlistView);
		records = new ArrayList<CmdRespMetadata_lockloginfo>();
		adapter = new LockLogAdapter2(getActivity(), records);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setPullLoadEnable(false);

		listView.setXListViewListener(this);

		dividerLine = rootView.findViewById(R.id.line);
		
		activity=(ManagerFamilyKeyActivity)getActivity();
		
		parentLayout = (RelativeLayout) rootView.findViewById(R.id.layParent);

		pullHelper = new OpenLockRecordStateHelper(this, getActivity(), parentLayout, listView);
		
		if(!activity.isFinishing()){
			if(pullHelper != null){
				pullHelper.showState(1,
						3, 0, true);
			}
			activity.requestLockLogs();
		} 
	}
	
	
	
	public static OpenLockRecordFragment newInstance(Bundle args) {
		OpenLockRecordFragment fragment = new OpenLockRecordFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Switches to state 6, hides the divider and stops both pull indicators.
	 */
	public void refreshData(){
		dividerLine.setVisibility(View.GONE);
		pullHelper.showState(1,
				6, 0, true);
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/**
	 * Picks content or state 7 from the adapter's current row count, not from any reply.
	 */
	public void onDataLoaded(){
		if (listView.getCount() > 0) {
			if (pullHelper != null) {
				pullHelper.showContent();
			}
		} else {
			if (pullHelper != null) {
				pullHelper.showState(1,
						7, 0, true);
				dividerLine.setVisibility(View.GONE);
			}
		}
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across calls and detached from any previous parent before it is
		// returned again.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.fragment_sharekeyrecord, container, false);
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		initList();
		return rootView;
	}



	@Override
	public void onRefresh() {
		if(!activity.isFinishing())
			activity.refreshLockLogs();
	}
	
	/**
	 * On page 0 old rows are cleared so a refresh replaces them. Unlike the message list,
	 * pull-to-load depends on this batch's size: a batch of 20 turns it on and advances the
	 * activity's page, while 7 turns it off. A null batch, or data arriving while the activity
	 * finishes, changes nothing beyond stopping the indicators.
	 */
	public void showRecords(ArrayList<CmdRespMetadata_lockloginfo> lockloginfos) {
		listView.stopRefresh();
		listView.stopLoadMore();
		if(lockloginfos != null && lockloginfos.size() > 0 && !activity.isFinishing()){
			pullHelper.showContent();
			if(records != null && records.size() > 0 && activity.getLockLogPageNo() == 0){
				records.clear();
			}
			for(CmdRespMetadata_lockloginfo lockloginfo : lockloginfos){
				records.add(lockloginfo);
			}
			if(lockloginfos.size() >= 20){
				listView.setPullLoadEnable(true);
				activity.nextLockLogPage();
			}else{
				listView.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
			dividerLine.setVisibility(View.VISIBLE);
		}else if(lockloginfos != null && lockloginfos.size() <=0 ){
				if(activity.getLockLogPageNo() == 0){
					pullHelper.showState(1, 5, 0, true);
				}
			dividerLine.setVisibility(View.GONE);
			listView.setPullLoadEnable(false);
			Logger.e("lockloginfos无数据状态页面", "true");
		}
	}

	@Override
	public void onLoadMore() {
		if(!activity.isFinishing())
			activity.loadMoreLockLogs();
	}

}
