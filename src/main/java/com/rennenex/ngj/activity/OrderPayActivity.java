/*
 * Shows one order's shop, service and price details and lets the user pay it, with the
 * Taobao-labelled row leading to an Alipay SDK payment. Once the base activity reports the command
 * data service connected, the activity builds its two commands, reads the order id from the
 * launching intent, binds the views and sends the order-info command. Responses return as messages
 * to OrderPayActivityHandler, which offers each one to the order-info parser first and then to the
 * pay-parameter parser. A pay-parameter response starts PayTask on a worker thread, and its result
 * comes back through mZfbPayHandler, where status 9000 opens OrderSuccessActivity.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdF_GetOrderInfo;
import com.rennenex.ngj.cmd.CmdG_GetPayparam;
import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderinfo;
import com.rennenex.ngj.cmd.resp.CmdRespG_GetPayparam;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.GlobalUtils;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.global.ZfbPayResult;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener{
	
	private static String tag="OrderPayActivity";
	/**
	 * Values of msg.what that mZfbPayHandler switches on; the pay thread posts SDK_PAY_FLAG.
	 */
	private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    
	/**
	 * Created in createCmdList, so it is null until the data service connects; it holds the
	 * activity through a WeakReference, so queued command responses do not keep a finished
	 * activity reachable.
	 */
	private OrderPayActivityHandler mMsgHandler;
	/**
	 * Each command object is built once and reused for every request, and its response object is
	 * parsed into again on each reply.
	 */
	private CmdF_GetOrderInfo mCmdGetOrderInfo;
	private CmdG_GetPayparam mCmdGetPayparam;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	
	private RelativeLayout navBtnLeft;
	private ViewGroup layWaiting;
    private MyImageView imgShopPhoto;
    private TextView tvShopName;
    private TextView tvShopInfoServiceType;
    private ViewGroup layLockModel;
    private View divLayLockModel;
    private TextView tvLockModel;
    private TextView tvTotalFee;
    private TextView tvCouponFee;
    private TextView tvFinalFee;
    private ViewGroup layPayTypeWechat;
    private ViewGroup layPayTypeUnion;
    private ViewGroup layPayTypeTaobao;
    
    /**
     * Stays 0 when the intent has no "orderid" extra; it is sent with both commands and passed on
     * to OrderSuccessActivity.
     */
    private long orderid;
    /**
     * Both stay null until an order-info response with respcode 0 carries both objects.
     */
    private CmdRespMetadata_orderinfo orderinfo;
    private CmdRespMetadata_myserviceinfo myserviceinfo;
    /**
     * Set to 1 by the Taobao row before the pay parameters are requested; procCmdGetPayparamResp
     * starts the Alipay flow only when it is 1.
     */
    private int  paytype;
    /**
     * Written from the pay-parameter response on the main thread, then read by the pay thread.
     */
    private String zfb_payparam;
      

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the layout is set here; loading waits for onCmdDataServiceConnected because the
		// requests need the service binder and the token and user info.
		setContentView(R.layout.activity_pay);
	}
	@Override
	public void onCmdDataServiceConnected() {
		readUserConfigdata();
		// Order matters: the commands and mMsgHandler must exist before LoadData sends the first
		// request.
		createCmdList();
		LoadData();
	}
	
	private void readUserConfigdata(){
	}
	
	private void createCmdList(){
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new OrderPayActivityHandler(this);
		
		mCmdGetOrderInfo = new CmdF_GetOrderInfo();
		// Both commands are given the same sequence id range, 0x00010001 to 0x0001ffff.
		mCmdGetOrderInfo.setSeqidRange(0x00010001, 0x0001ffff);
		mCmdGetOrderInfo.setRespdataObj(new CmdRespF_GetOrderinfo());
		mCmdGetOrderInfo.setUserid(mUserBaseInfo.loginid);
		
		mCmdGetPayparam = new CmdG_GetPayparam();
		mCmdGetPayparam.setSeqidRange(0x00010001, 0x0001ffff);
		mCmdGetPayparam.setRespdataObj(new CmdRespG_GetPayparam());
		mCmdGetPayparam.setUserid(mUserBaseInfo.loginid);
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}
	
	private void LoadData(){
		// The bundle is read first so orderid is set before the request, and the views are bound
		// before it so the response handler can hide layWaiting.
		getOutMyBundle();
		initPageElements();
		procCmdGetOrderInfoLoad();
	}
	
	private void getOutMyBundle(){
		Intent intent = getIntent();
		if (intent != null){
			orderid = intent.getLongExtra("orderid", 0);
		}
	}
	
	private void initPageElements(){
		
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
		((ImageView)findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);
		((TextView)findViewById(R.id.txtBtnLeft)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.navTitle)).setText(getResources().getString(R.string.order_pay));
		((RelativeLayout)findViewById(R.id.navBtnRight)).setVisibility(View.INVISIBLE);
		
		imgShopPhoto = (MyImageView) findViewById(R.id.imgShopPhoto);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopInfoServiceType = (TextView) findViewById(R.id.tvShopInfoServiceType);
		tvShopInfoServiceType.setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.imgRightArrow)).setVisibility(View.GONE);
		
		layLockModel = (ViewGroup) findViewById(R.id.layLockModel);
		divLayLockModel = (View) findViewById(R.id.divLayLockModel);
		tvLockModel = (TextView) findViewById(R.id.tvLockModel);
		tvTotalFee = (TextView) findViewById(R.id.tvTotalFee);
		tvCouponFee = (TextView) findViewById(R.id.tvCouponFee);
		tvFinalFee = (TextView) findViewById(R.id.tvFinalFee);
		
		layPayTypeWechat = (ViewGroup) findViewById(R.id.layPayTypeWechat);
		layPayTypeUnion = (ViewGroup) findViewById(R.id.layPayTypeUnion);
		layPayTypeTaobao = (ViewGroup) findViewById(R.id.layPayTypeTaobao);
		
		layPayTypeWechat.setOnClickListener(this);
		layPayTypeUnion.setOnClickListener(this);
		layPayTypeTaobao.setOnClickListener(this);
		
		layWaiting = (ViewGroup) findViewById(R.id.layWaiting);
		// The waiting overlay stays up until procCmdGetOrderInfoResp accepts a response, and it is
		// hidden in every branch after that.
		layWaiting.setVisibility(View.VISIBLE);
	}

	private void showMycontents(){
		if (orderinfo != null && myserviceinfo != null){
			// The placeholder is set first, and a remote photo is loaded only when the order gives
			// a non-empty URL.
			imgShopPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_280_280));
			if (!TextUtils.isEmpty(orderinfo.shopphoto)){
				imgShopPhoto.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, orderinfo.shopphoto, 1.0);
			}
			if (!TextUtils.isEmpty(orderinfo.shopname))
				tvShopName.setText(orderinfo.shopname);
			
			tvShopInfoServiceType.setText(MyCommanFunc.getServicType(orderinfo.servicetype));
			
			// The lock-model row and its divider are shown together, and only for service type 0
			// with a non-empty model name.
			if (!TextUtils.isEmpty(myserviceinfo.svmodelname)
					&& myserviceinfo.servicetype==0){
				tvLockModel.setText(myserviceinfo.svmodelname);
				layLockModel.setVisibility(View.VISIBLE);
				divLayLockModel.setVisibility(View.VISIBLE);
			}else{
				layLockModel.setVisibility(View.GONE);
				divLayLockModel.setVisibility(View.GONE);
			}
			
			// Amounts are formatted by GlobalUtils.MoneyFenToYuan; the total comes from goodsprice
			// and the final amount from usevouprice.
			tvTotalFee.setText(GlobalUtils.MoneyFenToYuan(orderinfo.goodsprice, 0, 2, false));
			tvFinalFee.setText(GlobalUtils.MoneyFenToYuan(orderinfo.usevouprice, 0, 2, false));
			// The discount is the difference only when the goods price is higher, for example
			// 12800 and 9800 give 3000, otherwise it stays 0, so a negative discount is never
			// shown.
			int couponfee = 0;
			if (orderinfo.goodsprice > orderinfo.usevouprice){
				couponfee = orderinfo.goodsprice - orderinfo.usevouprice;
			}
			tvCouponFee.setText(GlobalUtils.MoneyFenToYuan(couponfee, 0, 2, false));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields stored in initPageElements.
		if (v == navBtnLeft){
			finish();
		}else if (v == layPayTypeWechat){
			layPayTypeWechatClicked();
		}else if (v == layPayTypeUnion){
			layPayTypeUnionClicked();
		}else if (v == layPayTypeTaobao){
			layPayTypeTaobaoClicked();
		}
	}

	private void layPayTypeWechatClicked(){
		MyLoger.v(tag, ">>>layPayTypeWechatClicked");
		// Shows a "coming soon" toast and sends no request; the union row does the same.
		Toast.makeText(this, "微信支付，敬请期待⋯⋯",Toast.LENGTH_SHORT).show();
	}
	
	private void layPayTypeUnionClicked(){
		MyLoger.v(tag, ">>>layPayTypeWechatClicked");
		Toast.makeText(this, "银联支付，敬请期待⋯⋯",Toast.LENGTH_SHORT).show();
	}
	
	private void layPayTypeTaobaoClicked(){
		MyLoger.v(tag, ">>>layPayTypeWechatClicked");
		// The value 1 is the one procCmdGetPayparamResp maps to the Alipay path.
		paytype = 1;
        layBtnCommitPressed();
	}
	
	/**
	 * Orders with pay type 9 go straight to the success page; otherwise the pay parameters are requested.
	 */
	private void layBtnCommitPressed() {
		MyLoger.v(tag, "layBtnCommitPressed>>>>>");
		// If orderinfo is still null because no order-info response has arrived, the pay-parameter
		// request is sent.
		if (orderinfo != null && orderinfo.paytype == 9){
			doSuccedPayed();
		}else {
			procCmdGetPayparamLoad();
		}
	}
	
	private void doZfbPay(){
		// A parameter string of two characters or fewer is treated as missing and only a toast is
		// shown.
		if (zfb_payparam.length() <= 2){
			Toast.makeText(this, "未获取到订单支付信息",Toast.LENGTH_SHORT).show();
		}else{
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(OrderPayActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(zfb_payparam);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mZfbPayHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
		}
	}
	
	private void doSuccedPayed(){
		Intent intent = new Intent();
		intent.setClass(this, OrderSuccessActivity.class);
		// The order id is passed on so the success page refers to the same order, and finish drops
		// this page from the back stack.
		intent.putExtra("orderid", orderid);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {

	}
	
	private void procCmdGetOrderInfoLoad(){
		// Without a binder nothing is sent and the waiting overlay shown by initPageElements stays
		// visible.
		if (mCmdDataServiceBinder != null){
			mCmdGetOrderInfo.setCmdRequestUrl("http://cmdsvr.example/clientsvr.php?type=0");
			mCmdGetOrderInfo.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_API_KEY");
			// The request carries the service's user id and orderid, with the handler that will
			// receive the response.
			Message cmdMsg = mCmdGetOrderInfo.makeCmdRequestMessage(mMsgHandler, 
					null, null, 
					mCmdDataServiceBinder.getUserInfo().userid, orderid);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetOrderInfo.toRequestString());
		}
	}
	
	private boolean procCmdGetOrderInfoResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		boolean isProc = false;
		// checkMsgCmdResp decides whether the response belongs to this command; a false result
		// lets OnMessageHandler try the pay-parameter parser.
		if (mCmdGetOrderInfo.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdGetOrderInfo.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetOrderInfo.getRespdataObj().toString());
			isProc = true;
			// When isNeedProcAuth accepts the respcode, the overlay is hidden and false is
			// returned, so the same message is also offered to procCmdGetPayparamResp.
			if (isNeedProcAuth(((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode)){
				layWaiting.setVisibility(View.GONE);
				return false;
			}
			if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode == 0){
				// If either object is missing, nothing is displayed and no dialog appears, but the
				// overlay is still hidden below.
				if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).orderinfo != null
						&& ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).myserviceinfo != null){
					orderinfo = ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).orderinfo;
					myserviceinfo = ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).myserviceinfo;
					
					showMycontents();
				}
			}else if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode != 3
					&& ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode != 19){
				DialogUtil.showDialog(this, "获取订单详情失败, "
						+MyCommanFunc.parseErrorCodeCommon(((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode),
						false);
			}
			layWaiting.setVisibility(View.GONE);
		}
		return isProc;
	}
	
	private void procCmdGetPayparamLoad(){
		if (mCmdDataServiceBinder != null){
			// The overlay covers the request and is hidden when a matching response is parsed.
			layWaiting.setVisibility(View.VISIBLE);
			mCmdGetPayparam.setCmdRequestUrl("http://cmdsvr.example/clientsvr.php?type=0");
			mCmdGetPayparam.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_API_KEY");
			Message cmdMsg = mCmdGetPayparam.makeCmdRequestMessage(mMsgHandler, 
					null, null, 
					mCmdDataServiceBinder.getUserInfo().userid, orderid, paytype);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdGetPayparam.toRequestString());
		}
	}

	private boolean procCmdGetPayparamResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		boolean isProc = false;
		if (mCmdGetPayparam.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdGetPayparam.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetPayparam.getRespdataObj().toString());
			isProc = true;
			if (((CmdRespG_GetPayparam)mCmdGetPayparam.getRespdataObj()).respcode == 0){
				// Only paytype 1 is acted on, and an empty parameter string ends the flow without
				// any message.
				if (paytype == 1){
					zfb_payparam = ((CmdRespG_GetPayparam)mCmdGetPayparam.getRespdataObj()).zfb_payparam;
					if (!TextUtils.isEmpty(zfb_payparam)){
						doZfbPay();
					}
				}

			}else if (((CmdRespG_GetPayparam)mCmdGetPayparam.getRespdataObj()).respcode != 3
					&& ((CmdRespG_GetPayparam)mCmdGetPayparam.getRespdataObj()).respcode != 19){
				DialogUtil.showDialog(this, "提交失败, "
						+MyCommanFunc.parseErrorCodeCommon(((CmdRespG_GetPayparam)mCmdGetPayparam.getRespdataObj()).respcode),
						false);
			}
			layWaiting.setVisibility(View.GONE);
		}
		return isProc;
	}
	
	private void OnMessageHandler(Message _msg){
		// Only message type 32770 is handled; any other message is ignored.
		if (_msg.what == 32770){
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			// The empty branches mean the return value only decides whether the second parser is
			// tried.
			if (procCmdGetOrderInfoResp(msgCmdNetdataResp)) {
				
			}else if (procCmdGetPayparamResp(msgCmdNetdataResp)) {
				
			}
		}
	}
	
	static class OrderPayActivityHandler extends Handler{
		WeakReference<OrderPayActivity> mActivity;
		
		public OrderPayActivityHandler(OrderPayActivity activity){
			mActivity = new WeakReference<OrderPayActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, get returns null and the message is dropped.
			OrderPayActivity theActivity = mActivity.get();
			if (theActivity != null){
				theActivity.OnMessageHandler(msg);
			}
		}
	}
	
	/**
	 * This anonymous Handler is created with the activity object, so it is bound to the main
	 * looper and its toasts and startActivity call run on the UI thread.
	 */
	private Handler mZfbPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // ZfbPayResult parses the raw string returned by PayTask, and only its
                    // resultStatus is read here.
                    ZfbPayResult resultObj = new ZfbPayResult((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        doSuccedPayed();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // The message object is concatenated into the toast text as it is.
                    Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    }; 
}
