/*
 * Lists the fee orders for one wuye id, page by page. initActivity reads the id and name, sets up
 * the list, pull-to-refresh and status overlay, and then refreshList requests page 1. Every list
 * response reaches onListCmdResult through handleCmdResponse. There the first page replaces
 * orderList and later pages append to it, pull-load is enabled only after a full page of 20, and
 * the command's page index moves forward. loadNextPage resends the same command, and a result of
 * 100 from a child screen triggers loadFirstPage.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.DjfyListAdapter;
import com.rennenex.ngj.cmd.CmdErrorHandler;
import com.rennenex.ngj.cmd.resp.CmdResponse;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_djfyinfo;
import com.rennenex.ngj.ui.ListPageLoader;
import com.rennenex.ngj.ui.PullToRefreshHeader;
import com.rennenex.ngj.ui.ZListView.widget.ZListView;
import com.rennenex.sdk.net.callback.EventCallback;
import com.rennenex.sdk.net.callback.RequestCallback;
import com.rennenex.sdk.net.callback.StatusCallback;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayMentListActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout navLeftButton,navRightButton;
	private TextView titleText,leftTextButton,rightTextButton;
	private ImageView leftImageButton, rightImageButton;
	private PtrFrameLayout refreshLayout;
	private ZListView listView;
	private DjfyListAdapter listAdapter;
	
	/**
	 * Handed to the adapter in initList; responses clear and append to it and then call
	 * notifyDataSetChanged.
	 */
	List<CmdRespMetadata_djfyinfo> orderList;

	
	/**
	 * wuyeId falls back to 0 without the extra; it and the user id are the first two list
	 * parameters.
	 */
	long wuyeId;String wuyeName;
	private void readIntent(){
		Intent intent=getIntent();
		if(intent!=null){
			wuyeId=intent.getLongExtra("wuyeid", 0);
			wuyeName=intent.getStringExtra("wuyename");
		}
	}
	
	private void initTitleBar(){
		titleText=(TextView) findViewById(R.id.navTitle);
		titleText.setText("缴费服务");
		navLeftButton=(RelativeLayout) findViewById(R.id.navBtnLeft);
		navLeftButton.setOnClickListener(this);
		leftImageButton=(ImageView) findViewById(R.id.imgBtnLeft);
		leftTextButton=(TextView) findViewById(R.id.txtBtnLeft);
		navRightButton=(RelativeLayout) findViewById(R.id.navBtnRight);
		navRightButton.setVisibility(View.GONE);
		rightImageButton=(ImageView) findViewById(R.id.imgBtnRight);
		rightTextButton=(TextView) findViewById(R.id.txtBtnRight);
		refreshLayout=(PtrFrameLayout) findViewById(R.id.mFrameLayout);
		listView=(ZListView) findViewById(R.id.mZlistView);
		initList();
	}
	/**
	 * ZListView's own pull refresh and pull-load start disabled: refreshing goes through the
	 * PtrFrameLayout, and pull-load is switched on later by responses. loadingHelper is created
	 * here, so the refreshList that initActivity calls afterwards finds it non-null.
	 */
	private void initList(){
		orderList=new ArrayList<>();
		listAdapter=new DjfyListAdapter(PayMentListActivity.this, orderList);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(listAdapter);
		listView.setXListViewListener(new PayMentListLoadListener(this));
		PullToRefreshHeader header=new PullToRefreshHeader(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(new PayMentListHeaderHandler(this, header));
		refreshLayout.setPtrHandler(new PayMentListPtrHandler(this));
		
		listView.setOnItemClickListener(new PayMentListItemClickListener(this));
		
		parentLayout=(LinearLayout) findViewById(R.id.layParent);
		loadingHelper=new PayMentListPageLoader(this, this, parentLayout, refreshLayout);
	}
	
	private com.rennenex.ngj.cmd.CmdDjfyList listCmd;
	/**
	 * Asks for page 1 again without showing the loading status that refreshList shows.
	 */
	final void loadFirstPage(){
		long startAt=CommonUtils.getRequestTime((BaseActivity) this, (BaseFragmentActivity) null);
		listCmd.setParams(wuyeId, getApp().getUserInfo().userid,1);
		getApp().sendCmd(listCmd, false, -1, startAt, true, false);
	}
	/**
	 * Resends listCmd with the parameters it already holds and relies on the page index that
	 * increasePage moved forward. When a next page is not allowed, the toast names index plus one,
	 * e.g. index 2 gives page 3.
	 */
	final void loadNextPage(){
		if(getApp()!=null){
			if(listCmd.canLoadNextPage()){
				long startAt=CommonUtils.getRequestTime((BaseActivity) this, (BaseFragmentActivity) null);
				getApp().sendCmd(listCmd, true, -1, startAt, true,true);
			}else{
				Toast.makeText(this, "暂时不能获取 "+(listCmd.getPageIndex()+1)+"页数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	ListPageLoader loadingHelper;private LinearLayout parentLayout;
	/**
	 * Returns true only for listCmd callbacks. The refresh and load indicators stop before errcode
	 * is checked, so they end on failures too.
	 */
	private boolean onListCmdResult(RequestCallback callback, CmdResponse resp,JSONObject respJson, boolean isUpload) {
        if(listCmd.matches(callback)){
        	refreshLayout.refreshComplete();
        	listView.stopLoad();
            getApp().handleResponse(listCmd, resp, respJson);
              
            if(((com.rennenex.ngj.cmd.resp.CmdRespDjfyList)(listCmd.getResponse())).errcode==0){
            	if(((com.rennenex.ngj.cmd.resp.CmdRespDjfyList)listCmd.getResponse()).djfylist!=null&&((com.rennenex.ngj.cmd.resp.CmdRespDjfyList)listCmd.getResponse()).djfylist.size()>0){
            		if(loadingHelper!=null){
            			loadingHelper.hideStatus();
            		}
                	// Page index 0 means this response is the first page, so it replaces the
                	// earlier rows instead of adding to them.
                	if(listCmd.getPageIndex()==0){
                		if(orderList==null){
                			orderList=new ArrayList<>();
                		}else{
                			orderList.clear();
                		}
                	}
                	for(CmdRespMetadata_djfyinfo temp:((com.rennenex.ngj.cmd.resp.CmdRespDjfyList)listCmd.getResponse()).djfylist){
                		orderList.add(temp);
                	}
                	// 20 rows count as a full page that may have more after it: 20 rows enable
                	// pull-load, 7 rows disable it.
                	if(((com.rennenex.ngj.cmd.resp.CmdRespDjfyList)listCmd.getResponse()).djfylist.size()>=20){
                		listView.setPullLoadEnable(true);
                	}else{
                		listView.setPullLoadEnable(false);
                	}
                	listAdapter.notifyDataSetChanged();
                }else{
                	// An empty first page shows the empty-state status; an empty later page only
                	// turns pull-load off.
                	if(listCmd.getPageIndex()==0){
                		if(loadingHelper!=null){
                			Logger.e("mCmdDjfylist", "CLICK_REFRESH");
                			loadingHelper.showStatus(1, 5, 0, true);
                		}
                	}
                	listView.setPullLoadEnable(false);
                }
            	// Runs after every errcode-0 response, empty ones included, so the next
            	// loadNextPage asks for the following page.
            	listCmd.increasePage();
            }else{
            	if(!isUpload){
            		if(loadingHelper!=null){
            			// Errcode -3 and having no network both skip the status overlay, but the
            			// error still goes to CmdErrorHandler.
            			if(((com.rennenex.ngj.cmd.resp.CmdRespDjfyList)listCmd.getResponse()).errcode!=-3){
            				if(com.rennenex.sdk.utils.CommonUtils.isNetworkAvailable(this)){
            					loadingHelper.showStatus(1, 6, 0, true);
            				}
            			}
            		}
            		CmdErrorHandler.handleError(this, listCmd);
            	}
            }
            return true;
        }
        return false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reloads the first page only for request code 131425 with result 100, the code
		// PayMentDetailActivity sets before it finishes in its pay-at-office branch.
		if(requestCode==131425&&resultCode==100){
			loadFirstPage();
		}
	}
	
	@Override
	public boolean handleCmdResponse(RequestCallback callback, CmdResponse resp,JSONObject respJson, boolean isUploader) {
		if(!onListCmdResult(callback, resp, respJson, isUploader)){
			return super.handleCmdResponse(callback, resp, respJson, isUploader);
		}
		return true;
	}

	@Override
	public boolean handleStatusCallback(StatusCallback callback, boolean isRunInLogicThread) {
		return false;
	}

	@Override
	public boolean handleEventCallback(EventCallback callback, boolean isRunInLogicThread) {
		return false;
	}
	
	@Override
	public void handleTaskResult(int callbackType, int callbackResult, String desc,boolean isRunInLogicThread, int taskId, String param) {
		
	}

	@Override
	public void initActivity() {
		readIntent();
		initTitleBar();
		refreshList();
	}

	/**
	 * Chooses the overlay from the rows the list already holds: any rows hide it, and none show
	 * the empty-state status.
	 */
	@Override
	public void onLoadStopped() {
		refreshLayout.refreshComplete();
		listView.stopLoad();
		if(listView.getCount()>0){
			if(loadingHelper!=null){
				loadingHelper.hideStatus();
			}
		}else{
			if(loadingHelper!=null){
				loadingHelper.showStatus(1, 7, 0, true);
			}
		}
	}
	
	@Override
	public void initCmds(){
        super.initCmds();
        listCmd=new com.rennenex.ngj.cmd.CmdDjfyList();
        listCmd.setVersionRange(65537, 131071);
        listCmd.setResponse(new com.rennenex.ngj.cmd.resp.CmdRespDjfyList());
    }

	@Override
	public void onViewRefresh() {
		
	}

	/**
	 * Shows the loading status, then requests page 1; initActivity calls it for the first load.
	 */
	public void refreshList() {
		if(loadingHelper!=null){
			loadingHelper.showStatus(1, 3, 0, true);
		}
		long startAt=CommonUtils.getRequestTime((BaseActivity) this, (BaseFragmentActivity) null);
		listCmd.setParams(wuyeId, getApp().getUserInfo().userid, 1);
        getApp().sendCmd(listCmd, true, -1, startAt, true, false);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentlist);
	}

	@Override
	public void onClick(View v) {
		if(v==navLeftButton){
			finish();
		}
	}
}
