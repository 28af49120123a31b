/*
 * Shows the shop and service-order details after an order is placed. Once the command data service
 * connects, it reads orderid from the intent, wires the views with the waiting overlay visible,
 * and sends one order-info request. The reply passes through OrderSuccessActivityHandler,
 * OnMessageHandler and procCmdGetOrderInfoResp. That method stores orderinfo and myserviceinfo and
 * fills the page through showMycontents. The call button becomes active only when the reply
 * includes a shop phone, and dialing goes through a two-button confirmation dialog.
 */
package com.rennenex.ngj.activity;

import android.content.DialogInterface;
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

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdF_GetOrderInfo;
import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyCustomDialogTwoBtn;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

/**
 * 下单成功提示页
 * 
 */
public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = "OrderSuccessActivity";

	private RelativeLayout navBtnLeft;
	private ViewGroup layWaiting;
	private MyImageView imgShopPhoto; // 商店头像
	private TextView tvShopName; // 商店名称
	private TextView tvContacter; // 联系人
	private TextView tvPhone; // 联系电话
	private TextView tvServiceNum; // 服务单号
	private ImageView imgCallBtn; // 呼叫服务师的按钮

	/**
	 * Created in createCmdList and passed to MyImageView.procImgLoader together with
	 * mImgCacheManage to fetch the shop photo.
	 */
	private ImgLoader mImgLoader;
	private ImgCacheManage mImgCacheManage;

	private long orderid; // 订单编号
	/**
	 * Both fields stay null until a successful reply that carries both objects, and the display
	 * and call code rely on that.
	 */
	private CmdRespMetadata_orderinfo orderinfo; // 订单信息
	private CmdRespMetadata_myserviceinfo myserviceinfo; // 服务单信息

	private OrderSuccessActivityHandler mMsgHandler;

	private CmdF_GetOrderInfo mCmdGetOrderInfo; // 获取订单详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
	}

	@Override
	public void onCmdDataServiceConnected() {
		readUserConfigdata();
		createCmdList();
		LoadData();
	}

	private void readUserConfigdata() {

	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

		// Must be created before procCmdGetOrderInfoLoad runs, because the request passes it as
		// the reply target.
		mMsgHandler = new OrderSuccessActivityHandler(this);

		mCmdGetOrderInfo = new CmdF_GetOrderInfo();
		mCmdGetOrderInfo.setSeqidRange(65537, 131071); // 设置指令SEQID的范围
		mCmdGetOrderInfo.setRespdataObj(new CmdRespF_GetOrderinfo()); // 设置对应的响应包
		mCmdGetOrderInfo.setUserid(mUserBaseInfo.loginid);

		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}

	private void LoadData() {
		getOutMyBundle();
		initPageElements();
		// Runs after the views exist, so layWaiting is already visible while the request is in
		// flight.
		procCmdGetOrderInfoLoad();
	}

	/**
	 * 获取外部传递进来的参数
	 */
	private void getOutMyBundle() {
		Intent intent = getIntent();
		if (intent != null) {
			// An absent extra leaves orderid at 0, and that value is still sent in the request.
			orderid = intent.getLongExtra("orderid", 0);
		}
	}

	private void initPageElements() {
		// 初始化标题栏
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_gb);

		((TextView) findViewById(R.id.navTitle)).setText(getResources().getString(R.string.pay_success_nav_title));
		// 隐藏Title栏右侧的按钮
		RelativeLayout rightBtn = (RelativeLayout) findViewById(R.id.navBtnRight);
		rightBtn.setVisibility(View.INVISIBLE);

		imgShopPhoto = (MyImageView) findViewById(R.id.imgShopPhoto);
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		imgCallBtn = (ImageView) findViewById(R.id.imgCallBtn);
		tvContacter = (TextView) findViewById(R.id.tvContacter);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvServiceNum = (TextView) findViewById(R.id.tvServiceNum);
		layWaiting = (ViewGroup) findViewById(R.id.layWaiting);
		layWaiting.setVisibility(View.VISIBLE);
	}

	private void showMycontents() {
		// Nothing is drawn until both parts of a successful reply are stored.
		if (orderinfo == null || myserviceinfo == null) {
			return;
		}
		// 商店头像
		imgShopPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_280_280));
		if (!TextUtils.isEmpty(orderinfo.shopphoto)) {
			imgShopPhoto
					.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, orderinfo.shopphoto, 1.0);
		}

		// 商店名称
		if (!TextUtils.isEmpty(orderinfo.shopname)) {
			// An empty field leaves whatever text the layout already holds; the same applies to
			// the fields below.
			tvShopName.setText(orderinfo.shopname);
		}

		// 呼叫按钮
		if (!TextUtils.isEmpty(orderinfo.shopphone)) { // 有商店电话，才能呼叫
			imgCallBtn.setVisibility(View.VISIBLE);
			// The click listener is attached only here, after the null check above has passed, so
			// a click always finds orderinfo set.
			imgCallBtn.setOnClickListener(this);
		} else {
			imgCallBtn.setVisibility(View.INVISIBLE);
		}

		// 联系人
		if (!TextUtils.isEmpty(myserviceinfo.myname)) {
			tvContacter.setText(myserviceinfo.myname);
		}
		// 联系电话
		if (!TextUtils.isEmpty(myserviceinfo.mymobile)) {
			tvPhone.setText(myserviceinfo.mymobile);
		}

		// 服务单号
		if (myserviceinfo.myserviceid != 0) {
			// A service id of 0 counts as absent; any other id has its digits passed through
			// addDivChatToString before display.
			tvServiceNum.setText(MyCommanFunc.addDivChatToString(String.valueOf(myserviceinfo.myserviceid)));
		}
	}

	@Override
	public void onClick(View view) {
		// Both clickable views share this listener and are told apart by identity.
		if (view == navBtnLeft) {
			finish();
		} else if (view == imgCallBtn) {
			imgCallBtnClicked();
		}
	}

	private void imgCallBtnClicked() {
		// 有服务单信息和商店电话时才拨打
		if (myserviceinfo != null && !TextUtils.isEmpty(orderinfo.shopphone)) {
			doImageCallClicked(orderinfo.shopphone);
		}
	}

	private void doImageCallClicked(String _phoneNumber) {
		MyLoger.v(tag, ">>>>拨打电话");

		MyCustomDialogTwoBtn.Builder builder = new MyCustomDialogTwoBtn.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否拨打服务师傅电话？");
		builder.setPositiveButton("确    定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The number captured from the caller is dialed only when the positive button is
				// pressed.
				doCallPhoneNum(_phoneNumber);
			}
		});
		builder.setNegativeButton("取    消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void doCallPhoneNum(String _phoneNumber) {
		MyCommanFunc.gotoCallNumber(this, _phoneNumber);
	}

	/**************************************** 网络通信处理 ****************************************/
	/**
	 * 发送数据请求
	 */
	private void procCmdGetOrderInfoLoad() {
		// If the service is not bound, no request goes out and layWaiting stays visible.
		if (mCmdDataServiceBinder != null) {
			mCmdGetOrderInfo.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");// 设置请求URL
			mCmdGetOrderInfo.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey,
					true, "YOUR_CMD_DATACRYPTO_KEY");

			Message cmdMsg = mCmdGetOrderInfo.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder
					.getUserInfo().userid, orderid);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdGetOrderInfo.toRequestString());
		}
	}

	/**
	 * 解析数据返回
	 * 
	 * @param _msgCmdNetdataResp
	 */
	private boolean procCmdGetOrderInfoResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean handled = false;
		// A reply that checkMsgCmdResp rejects changes nothing and returns false.
		if (mCmdGetOrderInfo.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdGetOrderInfo.parserResponse(_msgCmdNetdataResp.bytedata);

			MyLoger.d("respdata", mCmdGetOrderInfo.getRespdataObj().toString());
			// On the auth path the waiting overlay is hidden and the method returns false.
			if (isNeedProcAuth(((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).respcode)) {
				// 当前需要鉴权
				layWaiting.setVisibility(View.GONE);

			} else {
				// 不需要鉴权
				if (((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).respcode == 0) {
					// 数据请求成功
					if (((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).orderinfo != null
							&& ((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).myserviceinfo != null) {
						orderinfo = ((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).orderinfo;
						myserviceinfo = ((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).myserviceinfo;
						showMycontents();
					}

				} else if (((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).respcode == 3
						|| ((CmdRespF_GetOrderinfo) mCmdGetOrderInfo.getRespdataObj()).respcode == 19) {
					// 返回鉴权错误，不弹出提示
				} else {
					// Any other code shows a dialog built from parseErrorCodeCommon; the fields
					// keep their layout defaults.
					DialogUtil.showDialog(
							this,
							"获取订单详情失败, "
									+ MyCommanFunc.parseErrorCodeCommon(((CmdRespF_GetOrderinfo) mCmdGetOrderInfo
											.getRespdataObj()).respcode), false);
				}

				// Hidden after every outcome that needs no authentication, including failures.
				layWaiting.setVisibility(View.GONE);
				handled = true;
			}
		}
		return handled;
	}

	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
		// 网络通信返回结果
		case 32770:// 指令请求成功，有响应数据返回
		{
			// Only messages whose what value is 32770 are handled; the cast relies on obj being a
			// MsgCmdNetdataResp for that code.
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			if (procCmdGetOrderInfoResp(msgCmdNetdataResp)) {

			}
			break;
		}
		}
	}

	/**
	 * Static and holding only a weak reference, so pending replies do not keep the activity
	 * reachable; a message that arrives after the activity has been collected is dropped.
	 */
	static class OrderSuccessActivityHandler extends Handler {
		WeakReference<OrderSuccessActivity> mActivity;

		public OrderSuccessActivityHandler(OrderSuccessActivity activity) {
			mActivity = new WeakReference<OrderSuccessActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null)
				mActivity.get().OnMessageHandler(msg);
		}
	}

	/**
	 * 鉴权处理结果
	 * 
	 * @param _isSucess
	 *            是否处理成功
	 */
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}
}
