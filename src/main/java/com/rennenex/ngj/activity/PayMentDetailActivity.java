/*
 * Shows one fee order handed over in the launching Intent and lets the user pay it. initActivity
 * reads the extras, binds the views, fills them from the order and builds both dialog views once.
 * The pay-now row opens the amount dialog, whose pay-way row opens a picker that writes payType,
 * and its confirm button sends the pay-parameter command. Every command response comes in through
 * handleCmdResponse: an order-info response repaints the screen, and a pay-parameter response is
 * routed by the server's paymethod to the WeChat SDK, to payWithZfb, or to finishing with result
 * 100.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdErrorHandler;
import com.rennenex.ngj.cmd.resp.CmdResponse;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_djfyinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_wx_payparam;
import com.rennenex.ngj.ui.HelpDialog;
import com.rennenex.ngj.ui.PullToRefreshHeader;
import com.rennenex.sdk.net.callback.EventCallback;
import com.rennenex.sdk.net.callback.RequestCallback;
import com.rennenex.sdk.net.callback.StatusCallback;
import com.rennenex.sdk.utils.CommonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;

public class PayMentDetailActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout navLeftButton,navRightButton;
	private TextView titleText,leftTextButton,rightTextButton;
	private ImageView leftImageButton, rightImageButton;
	private PtrFrameLayout refreshLayout;
	private boolean initialized=false;
	
	/**
	 * Order shown on screen, set from the Intent and replaced by each successful order-info
	 * response; requestOrderInfo reads its id and requestPayParams its orderid, so both need it
	 * non-null.
	 */
	private CmdRespMetadata_djfyinfo orderInfo;
	/**
	 * wuyeId falls back to 0 when the extra is absent and is the first parameter of the order-info
	 * request; wuyeName fills the charging row.
	 */
	private long wuyeId;private String wuyeName;
	
	private TextView numberText,statusText,descText,orderTimeText,payMentTypeText,chargingText,moneyText,payTypeText,payTimeText,payMoney2Text,payNowButton;
	private LinearLayout payTypeLayout,payTimeLayout,payType2Layout;
	private RelativeLayout payNowLayout;
	
	HelpDialog payDialog;
	private TextView payMoneyText,payConfirmButton;
	TextView payWayText;
	private View payDialogView;
	private LinearLayout payWayLayout;
	HelpDialog payWayDialog;private View payWayDialogView;
	private LinearLayout wxLayout,zfbLayout,xxLayout;
	ImageView wxImage,zfbImage;
	/**
	 * With no Intent, the fields keep their defaults (null order, id 0), and refreshOrderInfo then
	 * leaves the views as the layout defines them.
	 */
	private void readIntent(){
		Intent intent=getIntent();
		if(intent!=null){
			orderInfo=(CmdRespMetadata_djfyinfo)intent.getSerializableExtra("djfyinfo");
			wuyeId=intent.getLongExtra("wuyeid", 0);
			wuyeName=intent.getStringExtra("wuyename");
		}
	}
	
	private void initTitleBar(){
		titleText=(TextView) findViewById(R.id.navTitle);
		titleText.setText("缴费信息");
		navLeftButton=(RelativeLayout) findViewById(R.id.navBtnLeft);
		navLeftButton.setOnClickListener(this);
		leftImageButton=(ImageView) findViewById(R.id.imgBtnLeft);
		leftTextButton=(TextView) findViewById(R.id.txtBtnLeft);
		navRightButton=(RelativeLayout) findViewById(R.id.navBtnRight);
		navRightButton.setVisibility(View.GONE);
		rightImageButton=(ImageView) findViewById(R.id.imgBtnRight);
		rightTextButton=(TextView) findViewById(R.id.txtBtnRight);
		refreshLayout=(PtrFrameLayout) findViewById(R.id.mFrameLayout);
		initRefresh();
	}
	
	/**
	 * The same header instance goes to the layout and to the UI handler, so the handler can
	 * animate the header the layout shows while pulling.
	 */
	private void initRefresh(){
		PullToRefreshHeader header=new PullToRefreshHeader(this);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(new PayMentDetailHeaderHandler(this, header));
		refreshLayout.setPtrHandler(new PayMentDetailPtrHandler(this));
	}
	
	private void initPayViews(){
		numberText=(TextView)findViewById(R.id.tvNumber);
		statusText=(TextView)findViewById(R.id.tvStatus);
		descText=(TextView)findViewById(R.id.tvDesc);
		orderTimeText=(TextView)findViewById(R.id.tvOrderTime);
		payMentTypeText=(TextView)findViewById(R.id.tvPayMentType);
		chargingText=(TextView)findViewById(R.id.tvCharging);
		moneyText=(TextView)findViewById(R.id.tvMoney);
		payTypeText=(TextView)findViewById(R.id.tvPayType);
		payTimeText=(TextView)findViewById(R.id.tvPayTime);
		payMoney2Text=(TextView)findViewById(R.id.tvPayMoney2);
		payNowButton=(TextView)findViewById(R.id.tvBtnPayNow);
		payTypeLayout=(LinearLayout)findViewById(R.id.layPayType);
		payTimeLayout=(LinearLayout)findViewById(R.id.layPayTime);
		payType2Layout=(LinearLayout)findViewById(R.id.layPayType2);
		payNowLayout=(RelativeLayout)findViewById(R.id.layPayNow);
		
		// Only the pay-now row is clickable here; the other views found above are display-only.
		payNowLayout.setOnClickListener(this);
	}
	
	/**
	 * Builds the pay-way picker view once; the HelpDialog wrapping it is created lazily in
	 * showPayWayDialog. Each of the two rows sets payType and swaps the two icons, so after a tap
	 * exactly one shows as selected.
	 */
	private void createPayWayDialog(){
		payWayDialogView=LayoutInflater.from(this).inflate(R.layout.dialog_payway, null);
		((TextView)payWayDialogView.findViewById(R.id.navTitle)).setText("支付方式");
		((RelativeLayout)payWayDialogView.findViewById(R.id.navBtnRight)).setVisibility(View.GONE);
		((RelativeLayout)payWayDialogView.findViewById(R.id.navBtnLeft)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payWayDialog.dismiss();
			}
		});
		wxLayout=(LinearLayout) payWayDialogView.findViewById(R.id.layWX);
		zfbLayout=(LinearLayout) payWayDialogView.findViewById(R.id.layZFB);
       	xxLayout=(LinearLayout)payWayDialogView.findViewById(R.id.layXX);
       	xxLayout.setVisibility(View.GONE);
       	wxImage=(ImageView) payWayDialogView.findViewById(R.id.imgWX);
       	zfbImage=(ImageView) payWayDialogView.findViewById(R.id.imgZFB);
       	
       	wxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 2 is the value handlePayResult sends to payWithWx, and 1 (set by the other row)
				// the value it sends to payWithZfb.
				payType=2;
				wxImage.setImageResource(R.mipmap.social_selected);
				zfbImage.setImageResource(R.mipmap.social_select);
			}
		});
       	
       	zfbLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType=1;
				wxImage.setImageResource(R.mipmap.social_select);
				zfbImage.setImageResource(R.mipmap.social_selected);
			}
		});
       	
       	xxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	/**
	 * Must run after refreshOrderInfo, because it copies moneyText's already formatted amount;
	 * nothing else writes payMoneyText, so a later refresh does not update the dialog.
	 */
	private void createPayDialog(){
		payDialogView=LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
		((TextView)payDialogView.findViewById(R.id.navTitle)).setText("服务费用");
		((RelativeLayout)payDialogView.findViewById(R.id.navBtnRight)).setVisibility(View.GONE);
		ImageView leftImageButton=((ImageView)payDialogView.findViewById(R.id.imgBtnLeft));
		TextView leftTextButton=((TextView)payDialogView.findViewById(R.id.txtBtnLeft));
		leftTextButton.setVisibility(View.GONE);
		leftImageButton.setImageResource(R.mipmap.button_title_gb);
		((RelativeLayout)payDialogView.findViewById(R.id.navBtnLeft)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payDialog.hide();
			}
		});
		payMoneyText=(TextView)payDialogView.findViewById(R.id.tvPayMoney);
		payWayText=(TextView)payDialogView.findViewById(R.id.tvPayWay);
		payConfirmButton=(TextView)payDialogView.findViewById(R.id.tvBtnPayAndPay);
		payWayLayout=(LinearLayout)payDialogView.findViewById(R.id.layPayWay);
		
		payMoneyText.setText(moneyText.getText().toString());
		payConfirmButton.setOnClickListener(this);
		payWayLayout.setOnClickListener(this);
	}
	
	/**
	 * A status above 0 counts as paid: gray paid text, the pay-type and pay-time rows shown, the
	 * pay-now row hidden. Zero or below shows the waiting text and the pay-now row with the amount
	 * repeated. A null order leaves every view untouched.
	 */
	private void refreshOrderInfo(){
		if(orderInfo!=null){
			numberText.setText(String.valueOf(orderInfo.id));
			if(orderInfo.status>0){
				statusText.setText("缴费成功");
				statusText.setTextColor(getResources().getColor(R.color.gray_88));
			}else{
				statusText.setText("等待缴费");
				statusText.setTextColor(getResources().getColor(R.color.blue_my_select_bg));
			}
			descText.setText(orderInfo.lotname);
			orderTimeText.setText(orderInfo.createdate);
			payMentTypeText.setText(orderInfo.typename);
			chargingText.setText(wuyeName);
			// payMoney2Text and the pay dialog reuse this formatted text rather than formatting
			// price again.
			moneyText.setText(CommonUtils.formatNumber(orderInfo.price, 0, 2, true));
			if(orderInfo.status>0){
				payType2Layout.setVisibility(View.GONE);
				payTypeLayout.setVisibility(View.VISIBLE);
				payTimeLayout.setVisibility(View.VISIBLE);
				payNowLayout.setVisibility(View.GONE);
				
				payTypeText.setText(orderInfo.typename);
				payTimeText.setText(orderInfo.paytime);
			}else{
				payType2Layout.setVisibility(View.VISIBLE);
				payTypeLayout.setVisibility(View.GONE);
				payTimeLayout.setVisibility(View.GONE);
				payNowLayout.setVisibility(View.VISIBLE);
				
				payMoney2Text.setText(moneyText.getText().toString());
			}
		}
	}
	
	/**
	 * Closes the picker if it was ever created, then sends the request with the current payType;
	 * the amount dialog stays open until a successful response dismisses it in onPayParamResult.
	 */
	private void confirmPayWay(){
		if(payWayDialog!=null){
			payWayDialog.dismiss();
		}
		requestPayParams();
	}
	
	/**
	 * Both show methods build their dialog on first use and reuse it afterwards; the isFinishing
	 * check avoids showing a dialog over an activity that is closing.
	 */
	private void showPayWayDialog(){
		if(payWayDialog==null){
			payWayDialog=new HelpDialog(this);
			payWayDialog.initWindow();
			payWayDialog.setContentView(payWayDialogView);
			payWayDialog.setDialogListener(new PayWayDialogListener(this));
		}
		if(!isFinishing()){
			payWayDialog.show();
		}
	}
	private void showPayDialog(){
		if(payDialog==null){
			payDialog=new HelpDialog(this);
			payDialog.initWindow();
			payDialog.setContentView(payDialogView);
			payDialog.setDialogListener(new PayDialogListener(this));
		}
		if(!isFinishing()){
			payDialog.show();
		}
	}
	
	private com.rennenex.ngj.cmd.CmdDjfyInfo payCmd;
	private com.rennenex.ngj.cmd.CmdPayParam payParamCmd;
	/**
	 * Returns true only when the callback belongs to payCmd, letting handleCmdResponse try the
	 * next command otherwise. The refresh indicator stops before errcode is checked, so it ends on
	 * failures too. A non-zero errcode goes to CmdErrorHandler unless isUpload is set.
	 */
	private boolean onPayCmdResult(RequestCallback callback, CmdResponse resp,JSONObject respJson, boolean isUpload) {
		if (payCmd.matches(callback)) {
			refreshLayout.refreshComplete();
			getApp().handleResponse(payCmd, resp, respJson);
			if (((com.rennenex.ngj.cmd.resp.CmdRespDjfyInfo) payCmd.getResponse()).errcode == 0) {
				orderInfo=((com.rennenex.ngj.cmd.resp.CmdRespDjfyInfo) payCmd.getResponse()).djfyinfo;
				refreshOrderInfo();
			} else if (!isUpload) {
				CmdErrorHandler.handleError(this, payCmd);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * On errcode 0, closes the amount dialog, stores both payloads and dispatches on the server's
	 * paymethod, not on the local payType. Errors follow the same isUpload rule as onPayCmdResult.
	 */
	private boolean onPayParamResult(RequestCallback callback, CmdResponse resp,JSONObject respJson, boolean isUpload) {
		if (payParamCmd.matches(callback)) {
			getApp().handleResponse(payParamCmd, resp, respJson);
			if (((com.rennenex.ngj.cmd.resp.CmdRespPayParam) payParamCmd.getResponse()).errcode == 0) {
				payDialog.dismiss();
				prepayId=((com.rennenex.ngj.cmd.resp.CmdRespPayParam) payParamCmd.getResponse()).zfbpayinfo;
				wxPayParam=((com.rennenex.ngj.cmd.resp.CmdRespPayParam)payParamCmd.getResponse()).wxpayparam;
				handlePayResult(((com.rennenex.ngj.cmd.resp.CmdRespPayParam) payParamCmd.getResponse()).paymethod);
			} else if (!isUpload) {
				CmdErrorHandler.handleError(this, payParamCmd);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 1 goes to payWithZfb, 2 to payWithWx, and 3 shows a toast and closes the screen; any other
	 * value does nothing and leaves the screen as it is.
	 */
	private void handlePayResult(int payMethod){
		if(payMethod==1){
			payWithZfb();
		}else if(payMethod==2){
			payWithWx();
		}else if(payMethod==3){
			CommonUtils.showToast(this,"请到物管处缴费",1);
			// PayMentListActivity reloads its first page in onActivityResult when it receives
			// result code 100.
			setResult(100);
			finish();
		}
	}
	
	/**
	 * Order matters: the views must be bound before refreshOrderInfo writes them, and
	 * createPayDialog reads the moneyText that refreshOrderInfo filled.
	 */
	@Override
	public void initActivity() {
		readIntent();
		initTitleBar();
		initPayViews();
		refreshOrderInfo();
		createPayDialog();
		createPayWayDialog();
	}
	@Override
	public void onViewRefresh() {
		
	}
	@Override
	public void onLoadStopped() {
		
	}
	/**
	 * Tries the order-info handler, then the pay-parameter handler, and only then the base class,
	 * so each response is consumed by at most one of them.
	 */
	@Override
	public boolean handleCmdResponse(RequestCallback callback, CmdResponse resp,JSONObject respJson, boolean isUploader) {
		if(!onPayCmdResult(callback, resp, respJson, isUploader)){
			if(!onPayParamResult(callback, resp, respJson, isUploader)){
				return super.handleCmdResponse(callback, resp, respJson, isUploader);
			}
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
	
	/**
	 * Each command is created once with its response object; the result handlers cast getResponse
	 * to these same response types.
	 */
	@Override
	public void initCmds(){
        super.initCmds();
        payCmd=new com.rennenex.ngj.cmd.CmdDjfyInfo();
        payCmd.setVersionRange(65537, 131071);
        payCmd.setResponse(new com.rennenex.ngj.cmd.resp.CmdRespDjfyInfo());
        //支付参数
        payParamCmd=new com.rennenex.ngj.cmd.CmdPayParam();
        payParamCmd.setVersionRange(65537, 131071);
        payParamCmd.setResponse(new com.rennenex.ngj.cmd.resp.CmdRespPayParam());
   }

	/**
	 * Needs orderInfo to be non-null for its id; the user id comes from the app's current user
	 * info.
	 */
	public void requestOrderInfo() {
		long startAt=CommonUtils.getRequestTime((BaseActivity) this, (BaseFragmentActivity) null);
		payCmd.setParams(wuyeId, getApp().getUserInfo().userid, orderInfo.id);
        getApp().sendCmd(payCmd, false, -1, startAt, false, false);
	}
	
	/**
	 * Defaults to 1, the value the zfb row sets, until the user taps the other row.
	 */
	int payType=1;
	/**
	 * Sends the session id, the order's orderid and payType; unlike requestOrderInfo it passes -1
	 * as the start time and true as the last flag.
	 */
	private void requestPayParams(){
		payParamCmd.setParams(getApp().getSession().sessionId, orderInfo.orderid, payType);
		getApp().sendCmd(payParamCmd, false, -1, -1, false, true);
	}

	
	/**
	 * ***************微信支付*********************** 
	 */
	private CmdRespMetadata_wx_payparam wxPayParam;
	/**
	 * Created when the activity object is built; registerApp is called with the server's appid
	 * before every request.
	 */
	final IWXAPI wxApi=WXAPIFactory.createWXAPI(this, null);
	/**
	 * Copies each server field one to one into the SDK's PayReq (package1 goes to packageValue);
	 * if no parameters were received, it shows a toast and sends nothing.
	 */
	private void payWithWx(){
		if(wxPayParam==null){
			Toast.makeText(this, "未获取到订单支付信息", Toast.LENGTH_SHORT).show();
			return;
		}
		PayReq req=new PayReq();
		req.appId=wxPayParam.appid;
		req.partnerId=wxPayParam.partnerid;
		req.prepayId=wxPayParam.prepayid;
		req.nonceStr=wxPayParam.noncestr;
		req.timeStamp=wxPayParam.timestamp;
		req.packageValue=wxPayParam.package1;
		req.sign=wxPayParam.sign;
		wxApi.registerApp(wxPayParam.appid);
		wxApi.sendReq(req);
	}
	
	/**
	 * *************支付宝支付*************
	 */
	String prepayId;
	/**
	 * Runs ZfbPayRunnable on a new thread on every call, so the work stays off the UI thread; a
	 * missing prepayId shows a toast instead.
	 */
	private void payWithZfb(){
		if(prepayId==null){
			Toast.makeText(this, "未获取到订单支付信息", Toast.LENGTH_SHORT).show();
			return;
		}
		Runnable payRunnable=new ZfbPayRunnable(this);
		Thread payThread=new Thread(payRunnable);
		payThread.start();
	}
	
	public Handler handler=new PayResultHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentdetail);
	}
	
	/**
	 * Dispatches by view identity: back closes the screen, pay-now opens the amount dialog, that
	 * dialog's confirm button sends the request, and its pay-way row opens the picker.
	 */
	@Override
	public void onClick(View v) {
		if(v==navLeftButton){
			finish();
		}else if(v==payNowLayout){
			showPayDialog();
		}else if(v==payConfirmButton){
			confirmPayWay();
		}else if(v==payWayLayout){
			showPayWayDialog();
		}
	}
	
}
