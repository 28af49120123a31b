/*
 * Shows the signed-in user's orders in a pull-down list, filtered by a four-way status selector,
 * and lets each row open its details, pay, confirm service or rate it. Once the data service
 * connects, onCmdDataServiceConnected builds the reply handler and three command objects, then
 * sets up the views and sends the first list request. Replies arrive as messages on
 * OrderListActivityHandler, which offers each one first to the list-response processor and then to
 * the confirm-response processor; each checks whether the reply belongs to its own command. Rows
 * are HashMaps holding the order under the key "orderinfo" in one list shared with the adapter,
 * cleared on page 0 and appended for later pages. Views and commands exist only after that service
 * callback, so onResume refreshes only once isViewShowed is set.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_OrderList;
import com.rennenex.ngj.cmd.CmdF_CancelOrder;
import com.rennenex.ngj.cmd.CmdF_FinishOrder;
import com.rennenex.ngj.cmd.CmdF_GetOrderlist;
import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderlist;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.ngj.ui.WidgetUnderLineFourSelect;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************************
 * 类名：订单列表Activity
 * 功能：订单列表Activity
 *****************************************************************************/
public class OrderListActivity extends BaseActivity {

	//TAG
	private static String tag = "OrderListActivity";
	
    /**
     * Back button in the title bar; its click listener, set in initPageElements, finishes this
     * activity.
     */
    private RelativeLayout navBtnLeft;
    
    /**
     * Set to true only at the end of initPageElements, so onResume does not touch views or
     * commands that have not been created yet.
     */
    private boolean isViewShowed;//当前视图是否可见
    
    private WidgetUnderLineFourSelect widgetUnderLineFourSelect;
    /**
     * Status filter sent with every list request: 1 to 3 for selector choices 1 to 3, and -1 for
     * any other choice and before any selection.
     */
    private int myOrderstatus = -1;//我的订单列表分类
    
    private PullDownView mPullDownView;//订单列表组件
    private ArrayList<HashMap<String, Object>> mListItem;//订单列表项
    private MyListAdapter_OrderList mListItemAdapter;   //适配器
    /**
     * False until the first NotifyListviewDataChanged, which then reports an initial load to the
     * PullDownView; every later call reports a refresh instead.
     */
    private boolean mLoaddata;//是否已加载数据
    /**
     * Static, so the value is shared by every instance in the process and, in this code, never
     * goes back to false once a list reply has been processed; it decides which cache time
     * procCmdGetOrderlistLoad sends.
     */
    private static boolean isFristLoaddata = false;//记录是否第一次获取数据
    
    private MyProgressView mMyProgressView;
    
    /**
     * Request code for the order detail screen, matched in onActivityResult.
     */
    private int flagOrderDetailPage = 100;//订单详情页面
    /**
     * Request code for the rating screen, matched in onActivityResult.
     */
    private int flagCommentView = 200;//订单评价
    
    //cmd变量
    private CmdF_GetOrderlist mCmdGetOrderlist;   //获取订单列表
    private CmdF_FinishOrder mCmdFinishOrder;//服务确认
    private CmdF_CancelOrder mCmdCancelOrder;//取消订单
    
    /**
     * Order whose action button was last pressed; procCmdConfirmMyserviceingLoad reads its
     * orderid, so doMyBtnFunctionClick must set it before a confirm request is built.
     */
    private CmdRespMetadata_orderinfo orderinfo;
    
    //其他变量
    private OrderListActivityHandler mMsgHandler;//消息处理器
    
    
    /*******************************************************************************
     * 函数名：onCreate
     * 功能：Activity onCreate()
     * 返回值：
     ******************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_list);
    }

    
    /*******************************************************************************
     * 函数名：onCmdDataServiceConnected
     * 功能：cmd数据服务连接回调
     * 返回值：
     ******************************************************************************/
    public void onCmdDataServiceConnected(){
        //读取配置参数
        readUserConfigdata();
        
        //创建cmd列表
        createCmdList();
        
        // Must run after createCmdList, because the first list request uses mCmdGetOrderlist and
        // mMsgHandler.
        LoadData();
    }
    
    
    /*******************************************************************************
     * 函数名:readUserConfigdata
     * 功能:读取用户配置参数
     * 返回值:
     ******************************************************************************/
    private void readUserConfigdata(){
    	
    }
    
    
    /*******************************************************************************
     * 函数名：createCmdList
     * 功能：创建cmd列表
     * 返回值：
     ******************************************************************************/
    private void createCmdList(){
    	MyLoger.i("cmddata", "Create cmd list !");
    	
        // Created before the commands, because every request message is built with this handler as
        // the target for its reply.
        mMsgHandler = new OrderListActivityHandler(this);
        

        mCmdGetOrderlist = new CmdF_GetOrderlist();
        // All three commands get the same sequence-id range, a response object to parse into, and
        // the login id.
        mCmdGetOrderlist.setSeqidRange(65537, 131071);
        mCmdGetOrderlist.setRespdataObj(new CmdRespF_GetOrderlist());
        mCmdGetOrderlist.setUserid(mUserBaseInfo.loginid);
        
        mCmdFinishOrder = new CmdF_FinishOrder();
        mCmdFinishOrder.setSeqidRange(65537, 131071);
        mCmdFinishOrder.setRespdataObj(new CmdResp_Common());
        mCmdFinishOrder.setUserid(mUserBaseInfo.loginid);
        
        mCmdCancelOrder = new CmdF_CancelOrder();
        mCmdCancelOrder.setSeqidRange(65537, 131071);
        mCmdCancelOrder.setRespdataObj(new CmdResp_Common());
        mCmdCancelOrder.setUserid(mUserBaseInfo.loginid);
    }

 
    
    /*******************************************************************************
     * 函数名：LoadData
     * 功能：加载Activity数据
     * 返回值：
     ******************************************************************************/
    private void LoadData(){
    	//获取外部Bundle
    	getOutMyBundle();
    	//界面元素初始化
    	initPageElements();
    	//加载订单列表数据
    	procCmdGetOrderlistLoad();
    }
    
   
    /*******************************************************************************
     * 函数名：getOutMyBundle
     * 功能：获取外部Bundle
     * 返回值：
     ******************************************************************************/
    private void getOutMyBundle(){
    	getIntent();
    }
    
    
    
    /*******************************************************************************
     * 函数名：initPageElements
     * 功能：界面元素初始化
     * 返回值：
     ******************************************************************************/
    @SuppressWarnings("deprecation")
	private void initPageElements(){
        // Views are looked up here rather than in onCreate, so none of them exist until the data
        // service has connected.
        navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
        navBtnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                OrderListActivity.this.finish();
            }
        });
        ImageView imgvNavBtnLeft = (ImageView)findViewById(R.id.imgBtnLeft);
        imgvNavBtnLeft.setImageResource(R.drawable.button_title_fh);
        TextView txtvBtnLeft = (TextView)findViewById(R.id.txtBtnLeft);
        txtvBtnLeft.setVisibility(View.VISIBLE);
        
        ((RelativeLayout)findViewById(R.id.navBtnRight)).setVisibility(View.INVISIBLE);
        
        TextView txtvNavTitle = (TextView)findViewById(R.id.navTitle);
        txtvNavTitle.setText(this.getResources().getString(R.string.order_manage));

        // Each selector choice changes the status filter and reloads the list.
        widgetUnderLineFourSelect = (WidgetUnderLineFourSelect)findViewById(R.id.widgetUnderLineFourSelect);
        widgetUnderLineFourSelect.setOnWidgetUnderLineFourSelectListener(new WidgetUnderLineFourSelect.WidgetUnderLineFourSelectListener() {
			public void onWidgetUnderLineFourSelected(int choice) {
				doWidgetUnderLineFourSelected(choice);
			}
		});
        
        
        mPullDownView = (PullDownView)findViewById(R.id.mPullDownView);
		// Created once and handed to the adapter; the response processor only clears and appends
		// to this same list, so replacing it would leave the adapter showing stale rows.
		mListItem = new ArrayList<HashMap<String,Object>>();
		mListItemAdapter = new MyListAdapter_OrderList(this.mMyApplication, mListItem);
		mPullDownView.getListView().setAdapter(mListItemAdapter);
		//Listview下拉刷新和加载更多
        mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {  
            // Pull-to-refresh rebuilds the full list request; load-more asks the command for its
            // next-page message.
            public void onRefresh() {
            	procCmdGetOrderlistRefresh();
            }  
                    
            public void onLoadMore() {
            	procCmdGetshoplistNextpage();
            }  
        });
        
        //单条订单点击事件
        mListItemAdapter.setOnMyListAdapter_OrderListListener(new MyListAdapter_OrderList.MyListAdapter_OrderListListener() {
			public void onMyRowClick(int _position) {
				doMyRowClick(_position);
			}

			public void onMyBtnFunctionClick(int _position) {
				doMyBtnFunctionClick(_position);
			}
		});
        
        
        LinearLayout mColumnListLayout = (LinearLayout)findViewById(R.id.columnListLayout);
        // Progress overlay for the list area: its refresh button resends the list request, and its
        // cancel button marks the pending list command cancelled and switches to the same state
        // used for a failed, empty reply.
        mMyProgressView = new MyProgressView(this, mColumnListLayout, mPullDownView){
			public void onClickRefresh() {
				mMyProgressView.show(1, 4, true);
				procCmdGetOrderlistRefresh();
			}
			public void onClickCancel() {
				mCmdGetOrderlist.setCancelStatus();
				mMyProgressView.show(1, 6, false);
			}
		};
		
		// Blank order, so the field is not null before any action button has been pressed.
		orderinfo = new CmdRespMetadata_orderinfo();

        isViewShowed = true;
    }

    //用户选择事件
    private void doWidgetUnderLineFourSelected(int _index){
    	MyLoger.v(tag, ">>>doWidgetUnderLineFourSelected"+_index);
    	
    	// Choice 2, for example, sets myOrderstatus to 2, and the refresh below sends 2; choice 0
    	// or any value above 3 sends -1.
    	switch(_index){
    	case 1:
    		myOrderstatus = 1;
    		break;
    	case 2:
    		myOrderstatus = 2;
    		break;
    	case 3:
    		myOrderstatus = 3;
    		break;
    	default:
    		myOrderstatus = -1;
    		break;
    	}
    	// The list is refreshed on every selection, even if the same tab is picked again.
    	procCmdGetOrderlistRefresh();
    }
    
    
    //单条订单点击事件
    private void doMyRowClick(int _position){
    	// Only the upper bound is checked; a position past the end of the list is ignored.
    	if(mListItem != null && mListItem.size() > _position){
    		HashMap<String, Object> item = mListItem.get(_position);
    		// This local variable shadows the field, so opening a row's details does not change
    		// which order a later confirm request uses.
    		CmdRespMetadata_orderinfo orderinfo = (CmdRespMetadata_orderinfo)item.get("orderinfo");
    		if(orderinfo != null){
    			//跳转到订单详情页面
    			Intent intent = new Intent();  
        	    intent.setClass(OrderListActivity.this, OrderDetailActivity.class);  
        	    intent.putExtra("orderid", orderinfo.orderid);
        	    // Started for a result so that onActivityResult can refresh the list when the
        	    // detail screen reports a change.
        	    OrderListActivity.this.startActivityForResult(intent, flagOrderDetailPage); 
    		}
    	}
    }
    
    //控制按钮事件
    private void doMyBtnFunctionClick(int _position){
    	MyLoger.v(tag, ">>>onMyBtnFunctionClick"+_position);
    	if(mListItem != null && mListItem.size() > _position){
    		HashMap<String, Object> item = mListItem.get(_position);
    		// Stored in the field rather than a local variable, because the confirm request built
    		// later reads orderid from it.
    		orderinfo = (CmdRespMetadata_orderinfo)item.get("orderinfo");
    		// Statuses other than 0, 3 and 4, such as 1 or 2, do nothing when the button is
    		// pressed.
    		switch(orderinfo.orderstatus){
    		case 0://去支付
    			doPayNow(orderinfo.orderid);
    			break;
    		case 3://服务确认
    			doConfirmService();
    			break;
    		case 4://服务评价
    			doCommentService(orderinfo.orderid);
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    //去支付
    private void doPayNow(long _orderid){
    	//跳转到订单支付页面
		Intent intent = new Intent();  
	    intent.setClass(OrderListActivity.this, OrderPayActivity.class);  
	    intent.putExtra("orderid", _orderid);
	    // Started without a result code, so after payment the list is updated only by the refresh
	    // in onResume.
	    OrderListActivity.this.startActivity(intent); 
    }
    
    //服务确认
    private void doConfirmService(){
    	MyLoger.v(tag, ">>>服务确认");
    	// Confirms the order stored in the orderinfo field by doMyBtnFunctionClick.
    	procCmdConfirmMyserviceingLoad();
    }
    
    //服务评价
    private void doCommentService(long _orderid){
    	MyLoger.v(tag, ">>>服务评价");
    	
    	//跳转到订单评价页面
		Intent intent = new Intent();  
	    intent.setClass(OrderListActivity.this, OrderCommentActivity.class);  
	    intent.putExtra("orderid", _orderid);
	    // Request code 200 lets onActivityResult refresh the list when the rating screen reports
	    // success.
	    OrderListActivity.this.startActivityForResult(intent, flagCommentView);
    }
    
    
    /*******************************************************************************
     * 函数名：onProcAuthComplete
     * 功能：身份验证完成后的后续操作
     * 返回值：
     ******************************************************************************/
    public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode){
    }
    
    
    /*******************************************************************************
     * 函数名：onKeyDown
     * 功能：Activity onKeyDown(),重写事件分发函数
     * 返回值：
     ******************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    
    /*******************************************************************************
     * 函数名：procCmdGetOrderlistLoad
     * 功能：加载Cmd数据(订单列表)
     * 返回值：
     ******************************************************************************/
    private void procCmdGetOrderlistLoad(){
        // Does nothing while the service binder is null; no progress view is shown and no request
        // is sent.
        if(mCmdDataServiceBinder != null){
        	
        	mMyProgressView.show(1, 3, true);
        	
        	// Before any list reply has been handled, the current time is sent (for example 1000
        	// ms into a run, 1000); after that, the user's last login time is sent, which is
        	// older, so the service may return cached data.
        	long cacheValidtime = 0;
        	if(isFristLoaddata == false){
        		cacheValidtime = System.currentTimeMillis();
        	}else{
        		cacheValidtime = mUserBaseInfo.lastlogintime;
        	}
        	
        	//cmd协议数据
        	mCmdGetOrderlist.setCmdRequestUrl("http://orders.example/clientsvr.php?type=0");
        	// The token's uid, sid and secret key are read from mTokenInfo each time a request is
        	// sent, not when the command is created.
        	mCmdGetOrderlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true,"YOUR_SECRET_KEY");
        	
        	// The handler receives the reply; the user id comes from the binder, followed by the
        	// status filter, a fixed 0 and the cache time.
        	Message cmdMsg = mCmdGetOrderlist.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, myOrderstatus, 0, cacheValidtime);
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

            MyLoger.i("cmddata", mCmdGetOrderlist.toRequestString());
        }
    }

    
    /*******************************************************************************
     * 函数名：procCmdGetOrderlistRefresh
     * 功能：刷新Cmd数据(订单列表)
     * 返回值：
     ******************************************************************************/
    private void procCmdGetOrderlistRefresh(){
        if(mCmdDataServiceBinder != null){
        	
        	mMyProgressView.show(1, 3, true);
        	
        	//cmd协议数据

        	mCmdGetOrderlist.setCmdRequestUrl("http://orders.example/clientsvr.php?type=0");
        	mCmdGetOrderlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true,"YOUR_SECRET_KEY");
        	
        	// Differs from procCmdGetOrderlistLoad only in always sending the current time as the
        	// cache time.
        	Message cmdMsg = mCmdGetOrderlist.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, myOrderstatus, 0, System.currentTimeMillis());
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

            MyLoger.i("cmddata", mCmdGetOrderlist.toRequestString());
        }
    }
    
    
    /*******************************************************************************
     * 函数名：procCmdGetshoplistNextpage
     * 功能：获取下一页数据
     * 返回值：
     ******************************************************************************/
    private void procCmdGetshoplistNextpage(){
    	if(mCmdDataServiceBinder != null){
    		// A null message means the command cannot build a next-page request; the load-more
    		// gesture is then ended with no-more-data false. If getCurrPage() is 2, both toasts
    		// name page 3.
    		Message cmdMsg = mCmdGetOrderlist.makeCmdRequestNextpage(mMsgHandler);
    		if(cmdMsg != null){
    			Toast.makeText(this, "正在获取 "+(mCmdGetOrderlist.getCurrPage()+1)+"页", Toast.LENGTH_SHORT).show();
    			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
    		}else{
    			Toast.makeText(this, "暂时不能获取 "+(mCmdGetOrderlist.getCurrPage()+1)+"页数据", Toast.LENGTH_SHORT).show();
    			mPullDownView.notifyDidLoadMore(false);
    		}
    	}
    }
    
    
    
    /*******************************************************************************
     * 函数名：procCmdGetOrderlistResp
     * 功能：Cmd已接收Resp处理(获取订单列表)
     * 返回值：
     ******************************************************************************/
    private boolean procCmdGetOrderlistResp(MsgCmdNetdataResp _msgCmdNetdataResp){
        boolean b = false;
        
        // Returns false when the reply is not for this command, which lets OnMessageHandler try
        // the confirm processor instead.
        if(mCmdGetOrderlist.checkMsgCmdResp(_msgCmdNetdataResp)){
            mCmdGetOrderlist.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdGetOrderlist.getRespdataObj().toString());

            //检查是否需要身份验证,如需要则 return;
            if(isNeedProcAuth(((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).respcode)){
                return b;
            }
            
            //处理返回数据
            if(((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).respcode == 0){
            	MyLoger.v(tag, ">>>>获取数据成功");
            	// Page 0 means a fresh load or refresh, so the old rows are replaced instead of
            	// being appended to.
            	if(mCmdGetOrderlist.getCurrPage() == 0){
            		mListItem.clear();
            	}
            	
            	if(((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).orderlist != null 
            			&& ((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).orderlist.size() != 0){
            		// Each order is wrapped in a map under "orderinfo", the key that the row-click
            		// and button handlers read back.
            		for(int i=0; i< ((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).orderlist.size(); i++){
            			
            			HashMap<String, Object> map = new HashMap<String, Object>();  
            			CmdRespMetadata_orderinfo orderinfo = ((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).orderlist.get(i);
                        map.put("orderinfo", orderinfo);
            			
            			mListItem.add(map);
            		}
            		
            		// The page counter moves on only when a page has rows. For example, a first
            		// page of 10 orders moves it from 0 to 1, so the next load-more asks for the
            		// following page and its reply is appended, not cleared.
            		mCmdGetOrderlist.addCurrPage();
            		NotifyListviewDataChanged(true, false);
            	}
            	else{
            		//有可能是加载更多数据后后台无更多数据
            		NotifyListviewDataChanged(true, true);
            	}
            }
            else if(((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).respcode == 3){
            }
            else if(((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).respcode == 19){
            }
            else{
            }
            
            // If rows remain, the overlay is removed, even after an error code, and the old rows
            // stay visible. If the list is empty, state 5 is shown for a successful reply and
            // state 6 for an error.
            if(mListItem.isEmpty() == false){
            	mMyProgressView.dismiss();
            }
            else{
            	if(((CmdRespF_GetOrderlist)mCmdGetOrderlist.getRespdataObj()).respcode == 0){
            		mMyProgressView.show(1, 5, false);
            	}
            	else{
            		mMyProgressView.show(1, 6, false);
            	}
            }
            
            // True for every reply this command claims, whatever its code, so the message is not
            // also passed to the confirm processor.
            b = true;
        }

        return b;
    }
    
    
    
    
    /*******************************************************************************
     * 函数名：procCmdConfirmMyserviceingLoad
     * 功能：加载Cmd数据(服务确认)
     * 返回值：
     ******************************************************************************/
    private void procCmdConfirmMyserviceingLoad(){
        if(mCmdDataServiceBinder != null){
        	
        	mMyProgressView.show(1, 3, true);
        	
        	//cmd协议数据
        	mCmdFinishOrder.setCmdRequestUrl("http://orders.example/clientsvr.php?type=0");
        	mCmdFinishOrder.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true,"YOUR_SECRET_KEY");
        	
        	Message cmdMsg = mCmdFinishOrder.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, orderinfo.orderid);
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

            MyLoger.i("cmddata", mCmdFinishOrder.toRequestString());
        }
    }
    
    /*******************************************************************************
     * 函数名：procCmdConfirmMyserviceingResp
     * 功能：Cmd已接收Resp处理(服务确认)
     * 返回值：
     ******************************************************************************/
    private boolean procCmdConfirmMyserviceingResp(MsgCmdNetdataResp _msgCmdNetdataResp){
        boolean b = false;
        
        // Only a reply that checkMsgCmdResp matches to the confirm command is handled here.
        if(mCmdFinishOrder.checkMsgCmdResp(_msgCmdNetdataResp)){
        	mCmdFinishOrder.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdFinishOrder.getRespdataObj().toString());

            //检查是否需要身份验证,如需要则 return;
            if(isNeedProcAuth(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode)){
                return b;
            }
            
            //处理返回数据
            if(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode == 0){
            	MyLoger.v(tag, ">>>>确认成功");
            	
            	Toast.makeText(this, "订单确认成功", Toast.LENGTH_SHORT).show();
            	// After a successful confirm, the list is reloaded so the order's new status and
            	// button appear; the refresh shows its own progress state.
            	procCmdGetOrderlistRefresh();
            }
            else if(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode == 3){
            }
            else if(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode == 19){
            }
            else{
            	// Codes 3 and 19 fall through silently; every other non-zero code shows a dialog
            	// with text looked up from the code.
            	DialogUtil.showDialog(this, "获取数据失败:"+MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode), false);
            }
            
            // Runs for every code once authentication is not needed, including after the refresh
            // request above has shown its own progress state.
            mMyProgressView.dismiss();
            
            b = true;
        }

        return b;
    }
    
    
    /*******************************************************************************
     * 函数名：NotifyListviewDataChanged
     * 功能：列表数据发生改变，刷新显示数据
     * 返回值：
     ******************************************************************************/
    private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData){
    	
    	// The first notification flips the static flag, so every later procCmdGetOrderlistLoad in
    	// the process sends the last login time.
    	if(isFristLoaddata == false){
    		isFristLoaddata = true;
    	}
    	
    	// The adapter redraws only for a successful update; every call site in this class passes
    	// true.
    	if(_isSuccess){
    		mListItemAdapter.notifyDataSetChanged();
    	}
        
        // The first call reports an initial load and later calls report a refresh; then
        // notifyDidLoadMore always runs, so whichever gesture is pending is ended.
        if(mLoaddata == false){
        	mLoaddata = true;
        	mPullDownView.notifyDidDataLoad(_isNoMoreData);
        }
        else{
            mPullDownView.notifyDidRefresh(_isNoMoreData);
        }
        
        mPullDownView.notifyDidLoadMore(_isNoMoreData);
    }

    
    
    /*******************************************************************************
     * 类名：OrderListActivityHandler
     * 功能：Message处理器
     *******************************************************************************/
    static class OrderListActivityHandler extends Handler{
        /**
         * Holds the activity weakly so that queued replies do not keep a finished activity in
         * memory; such messages are dropped once it has been collected.
         */
        WeakReference<OrderListActivity> mActivity;

        public OrderListActivityHandler(OrderListActivity activity){
            mActivity = new WeakReference<OrderListActivity>(activity);  
        }
        
        public void handleMessage(Message msg){  
            if(mActivity!=null && mActivity.get()!=null){
                mActivity.get().OnMessageHandler(msg);  
            }  
        }  
    }
    
    private void OnMessageHandler(Message _msg){
        switch (_msg.what) {  
            // Only this message code is handled, and its obj is cast to MsgCmdNetdataResp; all
            // other codes are ignored.
            case 32770: {         //接收到Resp
                MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;

                MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

                // The list processor goes first; each processor claims a reply only through its
                // own command's checkMsgCmdResp.
                if(procCmdGetOrderlistResp(msgCmdNetdataResp)){
                    
                }
                else if(procCmdConfirmMyserviceingResp(msgCmdNetdataResp)){
                    
                }
                else{
                    
                }
                break;  
            }  
        }  
    }
    
    
    /*******************************************************************************
     * 类名：LoginHandler
     * 功能：Message处理器
     *******************************************************************************/
    static class LoginHandler extends Handler{
        /**
         * Same weak-reference forwarding as OrderListActivityHandler, into the same
         * OnMessageHandler.
         */
        WeakReference<OrderListActivity> mActivity;

        public LoginHandler(OrderListActivity activity){
            mActivity = new WeakReference<OrderListActivity>(activity);  
        }
        
        public void handleMessage(Message msg){  
            if(mActivity!=null && mActivity.get()!=null){
                mActivity.get().OnMessageHandler(msg);  
            }  
        }  
    }
    

    /*******************************************************************************
     * 函数名：onActivityResult
     * 功能：重写onActivityResult(),activity返回
     * 返回值：
     ******************************************************************************/
    @Override
    public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
    	MyLoger.v(tag, "onActivityResult>>>requsetCode = "+requsetCode+", resultCode ="+resultCode);
    	// Refreshes only when the detail screen returns result code 1 and sets dataChanged to
    	// true; any other outcome leaves the list as it is.
    	if(requsetCode == flagOrderDetailPage && resultCode == 1){
    		boolean dataChanged = intent.getBooleanExtra("dataChanged", false);
    		if(dataChanged){
    			procCmdGetOrderlistRefresh();
    		}
    	}
    	
    	// Likewise, the rating screen triggers a refresh only with result code 1 and
    	// commentSuccess set to true.
    	if(requsetCode == flagCommentView && resultCode == 1){
    		boolean commentSuccess = intent.getBooleanExtra("commentSuccess", false);
    		if(commentSuccess){
    			procCmdGetOrderlistRefresh();
    		}
    	}
    }
    
    

    /*******************************************************************************
     * 函数名：onDestroy
     * 功能：Activity onDestroy()
     * 返回值：
     ******************************************************************************/
    @Override
    protected void onDestroy() {
        MyLoger.v(tag, "log---------->onDestroy!");
        
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        MyLoger.v(tag, "log---------->onStart!");
        super.onStart();
        
    };
    
    @Override
    protected void onStop() {
        MyLoger.v(tag, "log---------->onStop!");
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        MyLoger.v(tag, "log---------->onResume!");
        
        // User data is read again before the refresh, so the request that follows uses the current
        // values.
        readBaseUserdata();
        
        // Skipped until initPageElements has run; after that, every return to this screen reloads
        // the list with the current filter.
        if(isViewShowed){
        	procCmdGetOrderlistRefresh();
        }
        
        super.onResume();
    };
    
    @Override
    protected void onRestart() {
        MyLoger.v(tag, "log---------->onRestart!");
        super.onRestart();
    };
    
    @Override
    protected void onPause() {
        MyLoger.v(tag, "log---------->onPause!");
        super.onPause();
        
    }

}
