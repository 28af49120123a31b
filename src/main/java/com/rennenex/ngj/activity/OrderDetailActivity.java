package com.rennenex.ngj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdF_CancelOrder;
import com.rennenex.ngj.cmd.CmdF_FinishOrder;
import com.rennenex.ngj.cmd.CmdF_GetOrderInfo;
import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderinfo;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_commentinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.GlobalUtils;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.global.MyTimeCounter;
import com.rennenex.ngj.ui.MyCustomDialogTwoBtn;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.ngj.ui.WidgetFiveStarView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

/**
 * 我的服务详情界面
 */

public class OrderDetailActivity extends BaseActivity implements OnClickListener {
	private static String tag = "OrderDetailActivity";
	/**
	 * Copy of `orderinfo.orderstatus`, set only when a successful reply carries `orderinfo`. It
	 * stays -1 until then, so the bottom button and the `onResume` countdown check do nothing
	 * before the first load.
	 */
	private int intOrderstatus = -1;
	
	//标识flag
	private int flagCommentView = 100, flagPayNow = 200, flagRefundPage = 300;
	
	//指令动作
	private CmdF_GetOrderInfo mCmdGetOrderInfo;
	/**
	 * Sends the service confirmation for status 3; its reply is parsed by
	 * `procCmdConfirmMyserviceingResp`.
	 */
	private CmdF_FinishOrder mCmdFinishOrder;
	/**
	 * Sends the cancellation for unpaid orders; its reply is parsed by
	 * `procCmdCancelMyserviceingResp`.
	 */
	private CmdF_CancelOrder mCmdCancelOrder;
	//框架动作处理
	private OrderDetailActivityHandler mMsgHandler;
	
	/**
	 * Cache and loader handed to `MyImageView.procImgLoader` for the shop photo; both are created
	 * in `createCmdList`, so they are null until the service connects.
	 */
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	//页面传递参数参数
	private long orderid;
	/**
	 * Taken from the top-level `servicetype` of the get-info reply; this class only writes it.
	 */
	public int servicetype;
	
	//控件
	private RelativeLayout navBtnLeft;
	/**
	 * Hidden by default; `initTxtBtnRight` shows it as either a cancel or a refund action,
	 * depending on status.
	 */
	private TextView txtBtnRight;
	/**
	 * Hidden while a get-info request is pending and shown again by `showMyContents` once every
	 * section is filled.
	 */
	private ScrollView mySV;
	private ViewGroup layShopInfo, layOrderInfo, layFeeInfo, layQrcodeInfo;
	private WidgetBottomBtnView widgetBottomBtnView;
	/**
	 * Loading overlay, shown when each request is sent and hidden by the matching response parser.
	 */
	private ViewGroup layLoading;
	/**
	 * Set at the end of `initPageElements`; `onResume` checks it so the countdown never starts
	 * before the views it writes to have been looked up.
	 */
	private boolean isViewShowed;
	//订单相关信息
	private CmdRespMetadata_orderinfo orderinfo;
	/**
	 * Contact details, lock model, coordinates and `svendtime_sec`. It starts as an empty object
	 * and is replaced only when a reply carries one, so display code can read it without a null
	 * check.
	 */
	private CmdRespMetadata_myserviceinfo myserviceinfo;
	/**
	 * Null until a reply carries comment data; `showLayOrderInfoContents` checks for null before
	 * showing stars or text.
	 */
	private CmdRespMetadata_commentinfo commentinfo;
	
	//当服务确认时的剩余时间
	private long longRemainTime;
	//自动确认的截止时刻（开机以来的时间，单位ms）
	private long longEndTime;
	/**
	 * Assigned in `showLayQrcodeInfo`; `refreshRemainTime` writes here, so a countdown must only
	 * start after that lookup has run.
	 */
	private TextView tvAutoConfirm;

	//异步任务列表监听
	private ShowRemainTimeAsyncTask task;
	
	
	
	/**
	 * 在Activity打开时被调用
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState){
        // Only the layout is set here; everything else waits for `onCmdDataServiceConnected`,
        // because the commands need `mUserBaseInfo` and the service binder.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
    }
	
	
	
	/**
	 * 在MsgCmdNetdata服务建立后，初始化第一个动作，通知父Activity,服务连接或切换完成后，通过ServiceConnection通知myActivity
	 */
	@Override
	public void onCmdDataServiceConnected(){
		// Currently a no-op, kept first in the startup sequence.
		readUserConfigdata();
		// Must run before `LoadData`, because the request sent there uses `mCmdGetOrderInfo` and
		// `mMsgHandler`.
		createCmdList();
		// Reads the order id, binds the views, then sends the first request.
		LoadData();
	}
	
	
	//暂时无用
	/**
	 * 读取用户的相关配置
	 */
	private void readUserConfigdata(){
		
	}
	
	
	/**
	 * 创建用户需要的指令表,以便请求数据
	 */
	private void createCmdList(){
		// Logged once per service connection.
		MyLoger.i("cmddata","Create cmd list !");
		
		// Every request is built with this handler, so all replies arrive in `OnMessageHandler` on
		// the main thread.
		mMsgHandler = new OrderDetailActivityHandler(this);
		
		mCmdGetOrderInfo = new CmdF_GetOrderInfo();
		// All three commands get the same sequence-id range. The response object set next is what
		// `getRespdataObj` returns later, and it is cast to `CmdRespF_GetOrderinfo` when parsed.
		mCmdGetOrderInfo.setSeqidRange(0x010001, 0x01ffff);
		mCmdGetOrderInfo.setRespdataObj(new CmdRespF_GetOrderinfo());
		mCmdGetOrderInfo.setUserid(mUserBaseInfo.loginid);
		
		// Finish and cancel share the `CmdResp_Common` reply shape; their parsers cast to that
		// type and read only `respcode`.
		mCmdFinishOrder = new CmdF_FinishOrder();
		mCmdFinishOrder.setSeqidRange(0x010001, 0x01ffff);
		mCmdFinishOrder.setRespdataObj(new CmdResp_Common());
		mCmdFinishOrder.setUserid(mUserBaseInfo.loginid);
		
		mCmdCancelOrder = new CmdF_CancelOrder();
		mCmdCancelOrder.setSeqidRange(0x010001, 0x01ffff);
		mCmdCancelOrder.setRespdataObj(new CmdResp_Common());
		mCmdCancelOrder.setUserid(mUserBaseInfo.loginid);
		
		
		// Image helpers live alongside the commands, so they also exist only after the service
		// connects.
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}
	
	
	/**
	 * 界面数据加载及装载
	 */
	private void LoadData(){
		// Must precede the request, which sends `orderid`. With an id of 0 (extra missing), no
		// request is sent and the sections are never filled.
		getOutMyBundle();
		
		//初始化界面元素
		initPageElements();
		
		if (orderid != 0){
			procCmdGetOrderInfoLoad();
		}
		
	}
	
	
	/**
	 * 获取外部程序传入的参数
	 */
	private void getOutMyBundle(){
		// A missing Intent leaves `orderid` at its field default of 0.
		Intent intent = getIntent();
		if (intent != null){
			// Falls back to 0 when the extra is absent, which `LoadData` treats as "nothing to
			// load".
			orderid = intent.getLongExtra("orderid", 0);
		}
	}
	
	
	/**
	 * 初始化界面的元素
	 */
	private void initPageElements(){
		//设置头部显示
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		// Routed to `onClick`, which finishes the activity.
		navBtnLeft.setOnClickListener(this);
		TextView txtBtnLeft = (TextView) findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);
		ImageView imgBtnLeft = (ImageView) findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);
		txtBtnRight = (TextView) findViewById(R.id.txtBtnRight);
		// Kept invisible until a reply arrives and `initTxtBtnRight` decides by status.
		txtBtnRight.setVisibility(View.INVISIBLE);
		TextView navTitle = (TextView) findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.order_list));
		
		mySV = (ScrollView) findViewById(R.id.mySV);
		layShopInfo = (ViewGroup) findViewById(R.id.layShopInfo);
		
		layOrderInfo = (ViewGroup) findViewById(R.id.layOrderInfo);
		layFeeInfo = (ViewGroup) findViewById(R.id.layFeeInfo);
		layQrcodeInfo = (ViewGroup) findViewById(R.id.layQrcodeInfo);
		// Routed to `onClick`, which opens `QrCodeActivity` with the service code.
		layQrcodeInfo.setOnClickListener(this);

		widgetBottomBtnView = (WidgetBottomBtnView) findViewById(R.id.widgetBottomBtnView);
		// Initial label only; `showWidgetBottomBtnView` relabels the button by status before it
		// becomes visible.
		widgetBottomBtnView.initMyButtom(1,0, getResources().getString(R.string.confirm_order));
		widgetBottomBtnView.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {
			@Override
			public void onWidgetBottomBtnViewListenerClicked() {
				// The action depends on `intOrderstatus` at click time, not on the label.
				doWidgetBottomBtnViewListenerClicked();
			}
		});
		
		//设置等待正在加载的界面
		layLoading = (ViewGroup) findViewById(R.id.layLoading);

		// Empty placeholders so that reads before the first reply do not hit null. Successful
		// replies overwrite them only when the reply carries the part.
		orderinfo = new CmdRespMetadata_orderinfo();
		myserviceinfo = new CmdRespMetadata_myserviceinfo();

		// From here on, `onResume` may start the countdown.
		isViewShowed = true;
	}
	
	
	/**
	 * 底部按钮点击事件监听函数
	 */
	private void doWidgetBottomBtnViewListenerClicked(){
		// The log shows `orderinfo.orderstatus`, but dispatch uses `intOrderstatus`: 0 pays, 3
		// confirms, 4 opens comments. Any other value, including -1 before loading, does nothing.
		MyLoger.v(tag, ">>>>底部按钮点击事件"+orderinfo.orderstatus);
		if (intOrderstatus == 0){
			doPayNow();
		}else if (intOrderstatus == 3){
			doConfirmService();
		}else if (intOrderstatus == 4){
			doCommentService();
		}
	}
	
	
	/**
	 * 显示界面各个分岔的内容
	 */
	private void showMyContents(){
		// Fills the shop, order, fee and right-button parts first, then sets the QR panel and
		// bottom button per status.
		if (orderinfo != null){
			showLayShopInfoContents();
			showLayOrderInfoContents();
			showLayFeeInfoContents();
			initTxtBtnRight();
			
			// Status 0 has no QR and a pay button. Statuses 1 and 2 have QR and no button. Status
			// 3 has QR with countdown and a confirm button. Status 4 always shows QR, with a
			// comment button only while `commentflag` is 0. Anything else, such as 9, hides both.
			switch (orderinfo.orderstatus) {
				case 0:
					layQrcodeInfo.setVisibility(View.GONE);
					showWidgetBottomBtnView();
					break;

				case 1:
					showLayQrcodeInfo();
					widgetBottomBtnView.setVisibility(View.GONE);
					break;

				case 2:
					showLayQrcodeInfo();
					widgetBottomBtnView.setVisibility(View.GONE);
					break;

				case 3:
					showLayQrcodeInfo();
					showWidgetBottomBtnView();
					break;

				case 4:
					if (orderinfo.commentflag == 0){
						showLayQrcodeInfo();
						showWidgetBottomBtnView();
					}else{
						showLayQrcodeInfo();
						widgetBottomBtnView.setVisibility(View.GONE);
					}
					
					break;

				default:
					layQrcodeInfo.setVisibility(View.GONE);
					widgetBottomBtnView.setVisibility(View.GONE);

					break;
			}
			
			// Revealed last, so the user never sees half-filled sections after
			// `procCmdGetOrderInfoLoad` hid the scroll view.
			mySV.setVisibility(View.VISIBLE);
			
		}else{
			//信息获取为空时的提示信息
			Toast.makeText(this, "无法获得订单信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 初始化右上角的按钮的显示及事件
	 */
	private void initTxtBtnRight(){
		//默认不显示
		txtBtnRight.setVisibility(View.INVISIBLE);
		
		// Cancel is offered only for status 0; the listener is replaced on every refresh.
		if (orderinfo.orderstatus == 0){
			//只有是未支付才能取消
			txtBtnRight.setVisibility(View.VISIBLE);
			txtBtnRight.setText(getResources().getString(R.string.cancel_order));
			txtBtnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends the cancel request at once, with no confirmation dialog.
					procCmdCancelMyserviceingLoad();
				}
			});
			
		}else{
			//申请退换货
			if (orderinfo.refundflag == 0 && orderinfo.orderstatus > 0 && orderinfo.orderstatus < 4){
				txtBtnRight.setVisibility(View.VISIBLE);
				txtBtnRight.setText(getResources().getString(R.string.refund_order));
				txtBtnRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens `OrderRefundActivity` for a result.
						gotoRefundView();
					}
				});
			}
		}
	}
	
	
	/**
	 * 跳转到退换货界面
	 */
	private void gotoRefundView(){
		if (orderinfo != null){
			Intent intent = new Intent();
			intent.setClass(this, OrderRefundActivity.class);
			intent.putExtra("orderid", orderinfo.orderid);
			intent.putExtra("usevouprice", orderinfo.usevouprice);
			// The result comes back to `onActivityResult` under `flagRefundPage` (300); a reload
			// follows only for `resultCode` 1 with `refundSuccess` true.
			startActivityForResult(intent, flagRefundPage);
		}
	}
	
	
	/**
	 * 显示维修商信息分岔的内容
	 */
	private void showLayShopInfoContents(){
		if (orderinfo != null){
			//维修商图片
			if (!TextUtils.isEmpty(orderinfo.shopphoto)){
				// The photo view is touched only when a URL exists. It first gets the default
				// drawable, then an async load of `shopphoto` at scale 1.0.
				MyImageView imgShopPhoto = (MyImageView) layShopInfo.findViewById(R.id.imgShopPhoto);
				//设置默认显示的图片
				imgShopPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_280_280));

				//加载具体显示的图片
				imgShopPhoto.procImgLoader(mCmdDataServiceBinder,mImgLoader,mImgCacheManage,orderinfo.shopphoto,1.0);
			}

			//维修商名字
			TextView tvShopName = (TextView) layShopInfo.findViewById(R.id.tvShopName);
			// The shop row's arrow is hidden below and the call icon shown instead.
			tvShopName.setText(orderinfo.shopname);
			//隐藏右箭头
			ImageView imgRightArrow = (ImageView) layShopInfo.findViewById(R.id.imgRightArrow);
			imgRightArrow.setVisibility(View.GONE);
			//显示打电话
			ImageView imgCall = (ImageView) layShopInfo.findViewById(R.id.imgCall);
			// The icon is always visible, but a click listener and the active image are set only
			// when `shopphone` is non-empty.
			imgCall.setVisibility(View.VISIBLE);
			//如果有电话号码，则可以拨打
			if (!TextUtils.isEmpty(orderinfo.shopphone)){
				//图片
				imgCall.setImageResource(R.drawable.button_bddh_1);
				//监听
				imgCall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// `orderinfo.shopphone` is read at click time, so after a reload the
						// latest order's number is dialled.
						doImageCallClicked(orderinfo.shopphone);
					}
				});
			}
		}
	}
	
	
	/**
	 * 显示维修单信息分岔内容
	 */
	private void showLayOrderInfoContents(){
		if (orderinfo != null && myserviceinfo != null){
			//订单号
			TextView tvOrderId = (TextView) layOrderInfo.findViewById(R.id.tvOrderId);
			// Shows the id from the reply, not the Intent extra.
			tvOrderId.setText(String.valueOf(orderinfo.orderid));
			//订单创建时间
			TextView tvOrderTime = (TextView) layOrderInfo.findViewById(R.id.tvOrderTime);
			tvOrderTime.setText(orderinfo.ordertime);
			//订单状态
			TextView tvOrderStatus = (TextView) layOrderInfo.findViewById(R.id.tvOrderStatus);
			// Status text comes from `MyCommanFunc.getServicStatus`, which gets the whole order,
			// not just the status code.
			tvOrderStatus.setText(MyCommanFunc.getServicStatus(orderinfo));

			//如果服务在进行中时，文字的颜色是橙色
			if (orderinfo.orderstatus > 0 && orderinfo.orderstatus < 5){
				// Statuses 1 to 4 switch to the orange style; 0 and other values keep whatever
				// style the view already has.
				tvOrderStatus.setTextAppearance(this, R.style.tvOrderDetailOrange);
			}
			
			//服务类型
			TextView tvServeiceType = (TextView) layOrderInfo.findViewById(R.id.tvServeiceType);
			// The type label is derived from the order's own `servicetype`, not from the
			// reply-level `servicetype` field.
			tvServeiceType.setText(MyCommanFunc.getServicType(orderinfo.servicetype));
			
			//如果有锁型号，则显示出来，否则不显示
			if (TextUtils.isEmpty(myserviceinfo.svmodelname)){
				// With no model name, both the lock-model row and its divider are hidden;
				// otherwise only the text is set.
				ViewGroup layLockModel = (ViewGroup) layOrderInfo.findViewById(R.id.layLockModel);
				layLockModel.setVisibility(View.GONE);
				
				//隐藏分割线
				View divLayLockModel = (View) layOrderInfo.findViewById(R.id.divLayLockModel);
				divLayLockModel.setVisibility(View.GONE);
			}else{
				TextView tvLockModel = (TextView) layOrderInfo.findViewById(R.id.tvLockModel);
				tvLockModel.setText(myserviceinfo.svmodelname);
			}
			
			//联系人
			TextView tvContactor = (TextView) layOrderInfo.findViewById(R.id.tvContactor);
			tvContactor.setText(myserviceinfo.myname);
			//联系电话
			TextView tvContactPhone = (TextView) layOrderInfo.findViewById(R.id.tvContactPhone);
			// Contact name, phone and address all come from `myserviceinfo` and may be empty
			// strings from the placeholder.
			tvContactPhone.setText(myserviceinfo.mymobile);
			//上门地址
			TextView tvContactAdd = (TextView) layOrderInfo.findViewById(R.id.tvContactAdd);
			tvContactAdd.setText(myserviceinfo.myaddr);
			
			//如果是已完成订单
			if (orderinfo.orderstatus == 4){
				//如果已评论，则显示评论信息
				if (orderinfo.commentflag != 0 && commentinfo != null){
					// The rating block appears only for status 4 with a non-zero `commentflag` and
					// a non-null `commentinfo`; the text row also needs non-empty content.
					ViewGroup layEvaluateService = (ViewGroup) layOrderInfo.findViewById(R.id.layEvaluateService);
					layEvaluateService.setVisibility(View.VISIBLE);
					
					WidgetFiveStarView widgetFiveStarView = (WidgetFiveStarView) layOrderInfo.findViewById(R.id.widgetFiveStarView);
					widgetFiveStarView.setMyRateStars(commentinfo.comment_stars);
					
					if (!TextUtils.isEmpty(commentinfo.content)){
						TextView tvEvaluateService = (TextView) layOrderInfo.findViewById(R.id.tvEvaluateService);
						tvEvaluateService.setText(commentinfo.content);
						tvEvaluateService.setVisibility(View.VISIBLE);
					}
				}
			}
			
			//如果服务已取消，并且有信息
			if (orderinfo.orderstatus == 9){
				// Status 9 always shows the cancel-reason block; with an empty `orderstatuscause`,
				// the text view keeps its layout value.
				ViewGroup layCancelReason = (ViewGroup) layOrderInfo.findViewById(R.id.layCancelReason);
				layCancelReason.setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(orderinfo.orderstatuscause)){
					TextView tvCancelReason = (TextView) layOrderInfo.findViewById(R.id.tvCancelReason);
					tvCancelReason.setText(orderinfo.orderstatuscause);
				}
			}
		}
	}
	
	
	/**
	 * 显示费用信息分岔内容
	 */
	private void showLayFeeInfoContents(){
		//服务价格
		TextView tvServeiceFee = (TextView) layFeeInfo.findViewById(R.id.tvServeiceFee);
		// All three amounts go through `GlobalUtils.MoneyFenToYuan` with the same arguments (0, 2,
		// false).
		tvServeiceFee.setText(GlobalUtils.MoneyFenToYuan(orderinfo.goodsprice, 0,2, false));
		
		//优惠金额
		TextView tvDiscountFee = (TextView) layFeeInfo.findViewById(R.id.tvDiscountFee);
		// Discount is `goodsprice` minus `usevouprice`. For example, 10000 and 8000 give 2000
		// before formatting.
		tvDiscountFee.setText(GlobalUtils.MoneyFenToYuan(orderinfo.goodsprice - orderinfo.usevouprice,0,2,false));
		
		//最终支付金额
		TextView tvFinalFee = (TextView) layFeeInfo.findViewById(R.id.tvFinalFee);
		// The amount to pay is `usevouprice` itself; the discount line above is derived from it.
		tvFinalFee.setText(GlobalUtils.MoneyFenToYuan(orderinfo.usevouprice,0,2,false));
	}
	
	
	/**
	 * 显示服务号二维码信息分岔内容
	 */
	private void showLayQrcodeInfo(){
		TextView tvServiceCode = (TextView) layQrcodeInfo.findViewById(R.id.tvServiceCode);
		// The service code number is formatted by `MyCommanFunc.addDivChatToString` before
		// display.
		tvServiceCode.setText(MyCommanFunc.addDivChatToString(String.valueOf(orderinfo.svrcodeid)));
		
		ViewGroup layOrderWaitingInfo = (ViewGroup) layQrcodeInfo.findViewById(R.id.layOrderWaitingInfo);
		TextView tvOrderWaitingInfo = (TextView) layQrcodeInfo.findViewById(R.id.tvOrderWaitingInfo);
		ViewGroup layAutoConfirm = (ViewGroup) layQrcodeInfo.findViewById(R.id.layAutoConfirm);
		// Stored in a field because the countdown task writes to it long after this method
		// returns.
		tvAutoConfirm = (TextView) layQrcodeInfo.findViewById(R.id.tvAutoConfirm);
		ViewGroup layOrderFinishedInfo = (ViewGroup) layQrcodeInfo.findViewById(R.id.layOrderFinishedInfo);
		TextView tvOrderFinishedInfo = (TextView) layQrcodeInfo.findViewById(R.id.tvOrderFinishedInfo);
		
		// All three sub-panels are hidden first, so exactly one of them is visible after the
		// branch below, even on a refresh with a new status.
		layOrderWaitingInfo.setVisibility(View.GONE);
		layOrderFinishedInfo.setVisibility(View.GONE);
		layAutoConfirm.setVisibility(View.GONE);
		
		// Only "finished and `commentflag` exactly 1" shows the finish time. Status 3 shows the
		// countdown. Every other case, including status 4 with another flag value, shows the
		// status text.
		if (orderinfo.orderstatus == 4 && orderinfo.commentflag == 1){
			//订单已完成且已评价
			layOrderFinishedInfo.setVisibility(View.VISIBLE);
			tvOrderFinishedInfo.setText(orderinfo.orderstatustime);
		}else if (orderinfo.orderstatus == 3){
			//待确认服务，显示自动确认的倒计时
			layAutoConfirm.setVisibility(View.VISIBLE);
			//显示剩余的时间
			showRemainTime();
		}else{
			//其他情况显示订单状态
			layOrderWaitingInfo.setVisibility(View.VISIBLE);
			tvOrderWaitingInfo.setText(MyCommanFunc.getServicStatus(orderinfo));
		}
		layQrcodeInfo.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 计算并显示剩余的时间
	 */
	private void showRemainTime(){
		if (myserviceinfo != null){
			// `longEndTime` was fixed when the reply arrived, so a resume after a pause continues
			// from real elapsed time. For example, with 3600 s at load and a resume 600 s later,
			// this gives 3,000,000 ms.
			longRemainTime = longEndTime - SystemClock.elapsedRealtime();

			//停止之前的计时任务
			if (task != null){
				// Stops any earlier task, so two tasks never write to `tvAutoConfirm` at once.
				task.stop();
				task = null;
			}

			// An expired or absent deadline (`longEndTime` still 0) shows zeros and starts no
			// task.
			if (longRemainTime<=0){
				//时间已结束，返回
				tvAutoConfirm.setText("00:00:00");
			}else{
				//需要执行异步任务，用于剩余时间
				task = new ShowRemainTimeAsyncTask();
				// Hands the remaining milliseconds to `doInBackground`, which ticks them down
				// itself.
				task.execute(longRemainTime);
			}
		}
	}
	
	
	/**
	 * 刷新剩余时间
	 * @param longTime
	 * 剩余时间,单位（ms）
	 */
	private void  refreshRemainTime(Long longTime){
		// The background loop subtracts 1000 per tick and can overshoot below zero. Starting from
		// 2500, it publishes 1500, 500 and -500, and the last is shown as zeros.
		if (longTime<=0){
			//时间已结束，返回
			tvAutoConfirm.setText("00:00:00");
		}else{
			// Formatting of the remaining milliseconds is delegated to `MyTimeCounter`.
			String strTime = MyTimeCounter.TimeDiffLongToStringHoursAndDays(longTime);
			tvAutoConfirm.setText(strTime);
		}
	}
	
	
	/**
	 * 显示底部的功能按钮部分
	 */
	private void showWidgetBottomBtnView(){
		// The fallback "OK" label applies to statuses other than 0, 3 and 4, which
		// `showMyContents` never passes here.
		String strText = "OK";
		switch (orderinfo.orderstatus) {
			case 0:
				strText = "马上付款";
				break;

			case 3:
				strText = "服务确认";
				break;

			case 4:
				strText = "服务评价";
				break;

			default:

				break;
		}
		// Re-initialises the widget with the chosen label before making it visible.
		widgetBottomBtnView.initMyButtom(1, 0,strText);
		widgetBottomBtnView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 图标打电话点击事件
	 * @param _phoneNumber
	 * 电话号码
	 */
	private void doImageCallClicked(final String _phoneNumber){
		MyLoger.v(tag, ">>>>拨打电话");

	    // Dialling requires confirmation through a two-button dialog.
	    MyCustomDialogTwoBtn.Builder builder = new MyCustomDialogTwoBtn.Builder(this);
	    builder.setTitle("提示");
	    builder.setMessage("是否拨打服务师傅电话？");
	    builder.setPositiveButton("确    定", new android.content.DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int arg1) {
	            dialog.dismiss();
				// The dialog is dismissed before the dialler is launched.
				doCallPhoneNum(_phoneNumber);
	        }
	    });

	    builder.setNegativeButton("取    消", new android.content.DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int arg1) {
	            dialog.dismiss();
	        }
	    });

	    builder.create().show();
	}


	/**
	 * 拨打电话
	 * @param _phoneNumber
	 */
	private void doCallPhoneNum(final String _phoneNumber){
		// The actual dial intent is built by `MyCommanFunc.gotoCallNumber`.
		MyCommanFunc.gotoCallNumber(this, _phoneNumber);
	}


	/**
	 * 跳转到付款界面
	 */
	private void doPayNow(){
		MyLoger.v(tag, ">>>马上付款");
		if (orderinfo != null){
			Intent intent = new Intent();
			intent.setClass(this, OrderPayActivity.class);
			intent.putExtra("orderid", orderinfo.orderid);
			// Payment is started under `flagPayNow`, and this activity finishes immediately, so
			// the detail page leaves the back stack.
			startActivityForResult(intent, flagPayNow);
			finish();
		}
	}
	
	
	/**
	 * 服务确认
	 */
	private void doConfirmService(){
		MyLoger.v(tag, ">>>服务确认");
		// Confirmation is sent directly, without a dialog; the success path reloads the order.
		procCmdConfirmMyserviceingLoad();
	}
	
	
	/**
	 * 服务评价
	 */
	private void doCommentService(){
		MyLoger.v(tag, ">>>服务评价");
		Intent intent = new Intent();
		intent.setClass(this, OrderCommentActivity.class);
		intent.putExtra("orderid", orderinfo.orderid);
		// A reload follows only when the comment screen returns `resultCode` 1 with
		// `commentSuccess` true.
		startActivityForResult(intent, flagCommentView);
	}


	/*************************************************************************************************
	 * 处理与指令返回的事务反应
	 *************************************************************************************************/

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,int _errorCode) {
	}



	/**
	 * 监听键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Key handling is left entirely to the base class.
		return super.onKeyDown(keyCode, event);
    }

	
	/**
	 * 通过指令获取订单维修商信息
	 */
	private void procCmdGetOrderInfoLoad(){   
		// Without a bound binder, nothing is sent and the view state is left unchanged.
		if(mCmdDataServiceBinder != null){
			// Content is hidden and the overlay shown until `procCmdGetOrderInfoResp` runs.
			mySV.setVisibility(View.GONE);
			layLoading.setVisibility(View.VISIBLE);
			
			mCmdGetOrderInfo.setCmdRequestUrl("http://service.example/clientsvr.php?type=0");
			// The same token fields from `mTokenInfo` and the same flags are applied to all three
			// commands before each send.
			mCmdGetOrderInfo.setCrypto(mTokenInfo.uid,mTokenInfo.sid, true, mTokenInfo.secretkey, true,"YOUR_CRYPT_KEY");

			// The reply is routed to `mMsgHandler`; the payload carries the binder's user id and
			// the Intent-supplied `orderid`.
			Message cmdMsg = mCmdGetOrderInfo.makeCmdRequestMessage(mMsgHandler,null, null, mCmdDataServiceBinder.getUserInfo().userid,orderid);

			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			// Logs the request as serialised by the command.
			MyLoger.i("cmddata",mCmdGetOrderInfo.toRequestString());
		}
	}
	
	/**
	 * 处理订单维修商信息返回结果
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdGetOrderInfoResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		// `checkMsgCmdResp` decides whether this reply belongs to this command. A false result
		// returns false so `OnMessageHandler` tries the next parser.
		if (mCmdGetOrderInfo.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdGetOrderInfo.parserResponse(_msgCmdNetdataResp.bytedata);

			MyLoger.d("respdata", mCmdGetOrderInfo.getRespdataObj().toString());

			// In the auth branch the method falls through to return false, so the same message is
			// then offered to the confirm and cancel parsers.
			if (isNeedProcAuth(((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode)){
				//需要认证处理
				layLoading.setVisibility(View.GONE);
			}else{
				if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode == 0) {
					MyLoger.v(tag,">>>>获取数据成功");
					
					// Copied before checking the parts, so it updates on every successful reply.
					servicetype = ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).servicetype;
					
					if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).orderinfo != null){
						orderinfo = ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).orderinfo;
						// The status copy changes only together with `orderinfo`; it drives the
						// bottom button and the resume countdown.
						intOrderstatus = orderinfo.orderstatus;
					}
					
					if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).myserviceinfo != null){
						myserviceinfo = ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).myserviceinfo;
						// Turns relative seconds into an absolute deadline on the boot clock. For
						// example, 7200 s becomes now plus 7,200,000 ms; `1000L` keeps the product
						// in long arithmetic.
						longEndTime = SystemClock.elapsedRealtime() + myserviceinfo.svendtime_sec*1000L;
					}
					
					if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).commentinfo != null){
						commentinfo = ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).commentinfo;
					}
					
					// The display is rebuilt from the fields just updated.
					showMyContents();
				}else{
					// Codes 0x03 and 0x13 are swallowed silently; any other non-zero code shows a
					// dialog with the text from `parseErrorCodeCommon`.
					if (((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode == 0x03 || ((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode == 0x13){
						//此类错误不弹出提示
						
					}else{
						//失败
						DialogUtil.showDialog(OrderDetailActivity.this,"获取数据失败:" + MyCommanFunc.parseErrorCodeCommon(((CmdRespF_GetOrderinfo)mCmdGetOrderInfo.getRespdataObj()).respcode),false);
					}					
				}
				
				// Both success and error replies hide the overlay and return true, ending the
				// dispatch chain.
				layLoading.setVisibility(View.GONE);
				return true;

			}
		}

		return false;
	}
	
	
	/**
	 * 通过指令确认服务
	 */
	private void procCmdConfirmMyserviceingLoad(){
		if(mCmdDataServiceBinder != null){
			// Unlike the get-info request, the content stays visible and only the overlay appears.
			layLoading.setVisibility(View.VISIBLE);
			
			mCmdFinishOrder.setCmdRequestUrl("http://service.example/clientsvr.php?type=0");
			mCmdFinishOrder.setCrypto(mTokenInfo.uid,mTokenInfo.sid, true, mTokenInfo.secretkey, true,"YOUR_CRYPT_KEY");

			// Uses the id from the loaded `orderinfo`, so it requires a successful load first.
			Message cmdMsg = mCmdFinishOrder.makeCmdRequestMessage(mMsgHandler,null, null, mCmdDataServiceBinder.getUserInfo().userid,orderinfo.orderid);

			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata",mCmdFinishOrder.toRequestString());
		}
	}
	
	
	/**
	 * 服务务确认返回结果的处理函数
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdConfirmMyserviceingResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		if (mCmdFinishOrder.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdFinishOrder.parserResponse(_msgCmdNetdataResp.bytedata);

			MyLoger.d("respdata", mCmdFinishOrder.getRespdataObj().toString());

			if (isNeedProcAuth(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode)){
				//需要认证处理
				layLoading.setVisibility(View.GONE);
			}else{
				if (((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode == 0) {					
					//成功
					Toast.makeText(this, "成功确认服务", Toast.LENGTH_SHORT).show();
					// A reload is issued so the page reflects the new status from the server.
					procCmdGetOrderInfoLoad();
				}else{
					if (((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode == 0x03 || ((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode == 0x13){
						//此类错误不弹出提示
						
					}else{
						//失败
						DialogUtil.showDialog(OrderDetailActivity.this,"获取数据失败:" + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdFinishOrder.getRespdataObj()).respcode),false);
					}					
				}
				
				layLoading.setVisibility(View.GONE);
				return true;

			}
		}

		return false;
	}
	
	
	/**
	 * 通过指令取消订单
	 */
	private void procCmdCancelMyserviceingLoad(){
		if(mCmdDataServiceBinder != null){
			// Only the overlay is shown; the content remains visible while cancelling.
			layLoading.setVisibility(View.VISIBLE);
			
			mCmdCancelOrder.setCmdRequestUrl("http://service.example/clientsvr.php?type=0");
			mCmdCancelOrder.setCrypto(mTokenInfo.uid,mTokenInfo.sid, true, mTokenInfo.secretkey, true,"YOUR_CRYPT_KEY");

			// Like confirm, this takes the id from the loaded order rather than from the Intent.
			Message cmdMsg = mCmdCancelOrder.makeCmdRequestMessage(mMsgHandler,null, null, mCmdDataServiceBinder.getUserInfo().userid,orderinfo.orderid);

			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata",mCmdCancelOrder.toRequestString());
		}
	}
	
	
	/**
	 * 订单取消返回结果的处理函数
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdCancelMyserviceingResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		if (mCmdCancelOrder.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdCancelOrder.parserResponse(_msgCmdNetdataResp.bytedata);

			MyLoger.d("respdata", mCmdCancelOrder.getRespdataObj().toString());

			if (isNeedProcAuth(((CmdResp_Common)mCmdCancelOrder.getRespdataObj()).respcode)){
				//需要认证处理
				layLoading.setVisibility(View.GONE);
			}else{
				if (((CmdResp_Common)mCmdCancelOrder.getRespdataObj()).respcode == 0) {					
					MyLoger.v(tag,">>>>取消成功");
					Toast.makeText(this, "取消订单成功", Toast.LENGTH_SHORT).show();
					// A reload after cancelling brings back the new status, such as cancelled with
					// its reason.
					procCmdGetOrderInfoLoad();
				}else{
					if (((CmdResp_Common)mCmdCancelOrder.getRespdataObj()).respcode == 0x03 || ((CmdResp_Common)mCmdCancelOrder.getRespdataObj()).respcode == 0x13){
						//此类错误不弹出提示
						
					}else{
						//失败
						DialogUtil.showDialog(OrderDetailActivity.this,"获取数据失败:" + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdCancelOrder.getRespdataObj()).respcode),false);
					}					
				}
				
				layLoading.setVisibility(View.GONE);
				return true;				
			}
		}

		return false;
	}
	
	
	//===================================================================================================
	//以下是接收消息的处理
	//===================================================================================================
	static class OrderDetailActivityHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while replies are still pending;
		 * `handleMessage` then drops them.
		 */
		WeakReference<OrderDetailActivity> mActivity;

		public OrderDetailActivityHandler(OrderDetailActivity activity){
			mActivity = new WeakReference<OrderDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(mActivity != null && mActivity.get() != null){
				// Messages are delivered only while the activity is still reachable.
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}
	
	private void OnMessageHandler(Message _msg){
		// Only messages with what 32770 are handled; every other message is ignored.
		if (_msg.what == 32770){  //收到mCmdDataServiceBinder返回信息消息
			// Parsers are tried in a fixed order, get-info, then confirm, then cancel; the first
			// to return true claims the reply.
			MsgCmdNetdataResp _msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;

			MyLoger.d("cmdrespdata", _msgCmdNetdataResp.toString());

			//依次交给各指令处理，处理成功即停止
			if(procCmdGetOrderInfoResp(_msgCmdNetdataResp)){

			}else if(procCmdConfirmMyserviceingResp(_msgCmdNetdataResp)){

			}else if(procCmdCancelMyserviceingResp(_msgCmdNetdataResp)){

			}
		}
	}



	//**************************************************************************************************************************************************

	/**
	 * 界面点击处理函数
	 */
	@Override
	public void onClick(View view){
		// Matches by view identity against the fields bound in `initPageElements`.
		if (view == navBtnLeft){
			//导航栏左返回按钮
			finish();
		}else if (view == layShopInfo){
			//维修商简介栏
			doLayShopInfoClicked();
		}else if (view == layQrcodeInfo){
			//服务号二维码栏
			doLayQrcodeInfoClicked();
		}
	}
	
	
	/**
	 * 点击跳转到商家详情页面
	 */
	private void doLayShopInfoClicked(){
		MyLoger.v(tag, ">>>商家信息行点击事件");
		Intent intent = new Intent();
		intent.setClass(this, ShopDetailActivity.class);
		// Besides shop id and service type, the shop page gets the contact coordinates and is told
		// to hide its bottom button.
		intent.putExtra("shopid", orderinfo.shopid);
		intent.putExtra("currentServiceType", orderinfo.servicetype);
		intent.putExtra("getLatitude", myserviceinfo.mylat);
		intent.putExtra("getLongitude", myserviceinfo.mylng);
		intent.putExtra("hideBottomBtn", true);
		startActivity(intent);
	}
	
	
	/**
	 * 点击跳转到二维码界面
	 */
	private void doLayQrcodeInfoClicked(){
		MyLoger.v(tag, ">>>服务号二维码行点击事件");
		Intent intent = new Intent();
		intent.setClass(this, QrCodeActivity.class);
		// The service code is passed as a string under the key "code".
		intent.putExtra("code", String.valueOf(orderinfo.svrcodeid));
		startActivity(intent);
	}


	/**
	 * onActivityResult在onresume前执行
	 * @param requsetCode
	 * 模块的索引
	 * @param resultCode
	 * 模块返回的结果
	 * @param intent
	 * 子模块传来的参数
	 */
	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent){
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);
		// Routes on the request codes set by `startActivityForResult` in this class.
		if (requsetCode == flagCommentView){
			//点击服务评价返回
			if (resultCode == 1){
				// `resultCode` 1 is `RESULT_FIRST_USER`, not `RESULT_OK` (-1); the intent extra is
				// read only in that case.
				boolean commentSuccess = intent.getBooleanExtra("commentSuccess", false);
				
				if (commentSuccess){
					//如果评价成功，则应该要刷新订单信息
					procCmdGetOrderInfoLoad();
				}
			}
		}else if (requsetCode == flagRefundPage){
			//跳到退换货界面
			if (resultCode == 1){
				// Same pattern for the refund screen, using the `refundSuccess` extra.
				boolean refundSuccess = intent.getBooleanExtra("refundSuccess", false);
				
				if (refundSuccess){
					//如果退换货成功，则应该要刷新订单信息
					procCmdGetOrderInfoLoad();
				}
			}
		}
	}
	
	
	
	/**
	 * 应用的全部当前生命周期
	 */
	@Override
	protected void onDestroy(){
		MyLoger.v(tag,"log---------->onDestroy!");
		
		//关闭掉
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING){
    		// Only a running task is stopped; a finished task's reference is left as is.
    		task.stop();    		
    		task = null;
    	}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onStart(){
		MyLoger.v(tag,"log---------->onStart!");
		super.onStart();
		
	}
	
	
	@Override
	protected void onStop(){
		MyLoger.v(tag,"log---------->onStop!");
		super.onStop();
	}
	
	
	@Override
	protected void onResume(){
		MyLoger.v(tag,"log---------->onResume!");
		// Base user data is refreshed on every resume, before the countdown check.
		readBaseUserdata();

		//只有待确认服务的订单才显示倒计时
		if (isViewShowed && task == null && intOrderstatus == 3){
			showRemainTime();
		}

		super.onResume();
	}
	
	
	@Override
	protected void onRestart(){
		MyLoger.v(tag,"log---------->onRestart!");
		super.onRestart();
	}
	
	
	
	@Override
	protected void onPause(){
		MyLoger.v(tag,"log---------->onPause!");
		
		//暂停的时候关闭计时任务
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING){
    		// Stops ticking while the page is not visible; `onResume` recomputes the remaining
    		// time from `longEndTime`.
    		task.stop();    		
    		task = null;
    	}
		
		super.onPause();
	}



	//**************************************************************************************************************************************************


	/**
	 * 显示剩余时间
	 */
	class ShowRemainTimeAsyncTask extends AsyncTask<Long,Long,Integer>{
	    /**
	     * Polled by the background loop on each tick and set by `stop()` to end the loop.
	     */
	    private boolean isStoped = false;
	    
	    public ShowRemainTimeAsyncTask(){
	        super();
	    }
	    
	    @Override
	    protected void onPreExecute(){
	        MyLoger.d("AsyncTask","pretExecute------");
	        super.onPreExecute();
	    }
	    
	    /**
	     * 开启一个异步的线程
	     *
	     * @return 完成的一个标志
	     */
	    @Override
	    protected Integer doInBackground(Long... params){
	        // A task cancelled before it starts returns null without ticking.
	        if (!isCancelled()) {
	        	isStoped = false;
	            long remainTime = params[0];
	            // Each tick subtracts, publishes, then sleeps, so the first value shown is one
	            // second below the start. For example, 3500 ms publishes 2500, 1500, 500 and -500,
	            // then ends.
	            while (remainTime > 0 && !isStoped) {
	                try {
	                    remainTime -= 1000;
	                    publishProgress(remainTime);
	                    // `SystemClock.sleep` ignores interrupts, so `cancel(true)` does not cut
	                    // the sleep short; the loop exits at its next check of `isStoped`.
	                    SystemClock.sleep(1000);

	                } catch (Exception e) {
	                    MyLoger.v(tag,"break");
	                    break;
	                }
	            }
	            // 0 marks a normal end of the loop, whether it ran out or was stopped.
	            return 0;
	        }
	        return null;
	    }

	    @Override
	    protected void onProgressUpdate(Long... values) {
	        super.onProgressUpdate(values);
	        // Once cancelled, any progress values still queued are dropped instead of written to
	        // the view.
	        if (!isCancelled()) {
	        	refreshRemainTime(values[0]);
	        }
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	    }
	    
	    /**
	     * 将该异步线程停止，使线程跳出while循环
	     */
	    protected void stop() {
	    	// Sets the loop flag first, then cancels, which also makes `onProgressUpdate` ignore
	    	// later values.
	    	isStoped = true;
	    	cancel(true);
	    }
	}
}
