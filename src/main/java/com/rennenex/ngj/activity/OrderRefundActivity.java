/*
 * Lets the user pick one or more refund reasons for an order, add optional free text, and submit a
 * refund request through the bound command data service. The base activity calls
 * onCmdDataServiceConnected, which builds the handler and command first, then reads the intent
 * extras, wires the views and adds one checkbox row per reason. Checkbox clicks keep
 * arrSelectedReasons in step with the rows. The submit button joins those reasons with the typed
 * text into strSelectedReasons before sending. The reply arrives as a Message on
 * OrderRefundActivityHandler, which hands it to OnMessageHandler and then to the response parser;
 * a successful reply closes the page with a result.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdF_RefundOrder;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.ngj.ui.WidgetCheckBoxRow;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 订单申请退款页
 *
 */
public class OrderRefundActivity extends BaseActivity {
	private static String tag = "OrderRefundActivity";
	private RelativeLayout navBtnLeft;
	private TextView tvRefundFee; // 退款金额
	private ViewGroup layForCheckBoxs;
	private ViewGroup layLoading;
	private WidgetBottomBtnView widgetBottomBtnView;
	private OrderRefundActivityHandler mMsgHandler;
	private EditText etOtherReason;

	/**
	 * Read from the intent and shown divided by 100; it stays 0 when the extra is absent.
	 */
	private int usevouprice; // 退款金额
	private long orderid; // 订单编号

	private CmdF_RefundOrder mCmdRefundOrder; // 申请退款

	private String[] arrReasons;
	private ArrayList<String> arrSelectedReasons; // 选中的退款原因
	/**
	 * The reason text sent with the request, rebuilt on each submit that passes validation; null
	 * until then.
	 */
	private String strSelectedReasons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_refund);
	}

	@Override
	public void onCmdDataServiceConnected() {
		readUserConfigdata();
		// The handler and command must exist before LoadData wires the submit button, because a
		// submit uses both.
		createCmdList();
		LoadData();
	}

	private void readUserConfigdata() {

	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

		mMsgHandler = new OrderRefundActivityHandler(this);

		mCmdRefundOrder = new CmdF_RefundOrder();
		// Uses the same sequence id range as the order-info command in OrderSuccessActivity.
		mCmdRefundOrder.setSeqidRange(65537, 131071); // 设置指令SEQID的范围
		mCmdRefundOrder.setRespdataObj(new CmdResp_Common()); // 设置对应的响应包
		mCmdRefundOrder.setUserid(mUserBaseInfo.loginid);
	}

	private void LoadData() {
		getOutMyBundle();
		initPageElements();
		showMyContent();
	}

	/**
	 * 获取外部传递进来的参数
	 */
	private void getOutMyBundle() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to 0, so an absent order id would be sent as 0.
			usevouprice = intent.getIntExtra("usevouprice", 0);
			orderid = intent.getLongExtra("orderid", 0);
		}
	}

	private void initPageElements() {
		// 初始化标题栏
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);
		((TextView) findViewById(R.id.txtBtnLeft)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtBtnRight)).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.navTitle)).setText(getResources().getString(R.string.refund_order));

		tvRefundFee = (TextView) findViewById(R.id.tvRefundFee);
		layForCheckBoxs = (ViewGroup) findViewById(R.id.layForCheckBoxs);
		etOtherReason = (EditText) findViewById(R.id.etOtherReason);
		widgetBottomBtnView = (WidgetBottomBtnView) findViewById(R.id.widgetBottomBtnView);

		widgetBottomBtnView.initMyButtom(1, 0,
				getResources().getString(R.string.refund_submit));
		widgetBottomBtnView.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {
			@Override
			public void onWidgetBottomBtnViewListenerClicked() {
				doWidgetBottomBtnViewListenerClicked();
			}
		});
		layLoading = (ViewGroup) findViewById(R.id.layLoading);
	}

	/**
	 * 显示界面的其他内容
	 */
	private void showMyContent() {
		// Integer division drops the remainder: a value of 1999 is shown as "19".
		tvRefundFee.setText(String.valueOf((usevouprice / 100)));
		arrReasons = getResources().getStringArray(R.array.arr_refund_reason);
		arrSelectedReasons = new ArrayList<String>();
		strSelectedReasons = null;
		if (arrReasons != null && arrReasons.length > 0) {

			// Each row gets its array index, so a click can be mapped back to its reason text in
			// arrReasons.
			for (int i = 0; i < arrReasons.length; i++) {
				WidgetCheckBoxRow ckRow = new WidgetCheckBoxRow(this);
				Boolean needDivLine = true;
				// Only the last row is drawn without a divider line.
				if (i == arrReasons.length - 1) {
					needDivLine = false;
				}
				ckRow.initWidgetCheckBoxRow(false, arrReasons[i], needDivLine, i);
				ckRow.setOnWidgetCheckBoxRowListener(new WidgetCheckBoxRow.WidgetCheckBoxRowListener() {
					@Override
					public void onWidgetCheckBoxRowClicked(boolean _checkFlag, int _index) {
						doWidgetCheckBoxRowClicked(_checkFlag, _index);
					}
				});

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layForCheckBoxs.addView(ckRow, lp);
			}

		}

	}

	private void doWidgetCheckBoxRowClicked(boolean _checkFlag, int _index) {
		MyLoger.v(tag, ">>>>>选项行点击事件  _index = " + _index);
		// Looks up by index into arrReasons, so _index must be a position from the rows built in
		// showMyContent.
		String getString = arrReasons[_index];
		if (_checkFlag) {
			// A checked row appends its text, so the list keeps the order in which reasons were
			// selected.
			arrSelectedReasons.add(getString);
		} else {
			if (arrSelectedReasons != null && arrSelectedReasons.size() > 0) {
				for (int i = 0; i < arrSelectedReasons.size(); i++) {
					// Unchecking removes only the first case-insensitive match and then stops.
					if (getString.equalsIgnoreCase(arrSelectedReasons.get(i))) {
						arrSelectedReasons.remove(i);
						break;
					}
				}
			}
		}
	}

	private void doWidgetBottomBtnViewListenerClicked() {
		MyLoger.v(tag, ">>>onWidgetBottomBtnViewListenerClicked");
		if (checkUserInput()) {
			// ArrayList.toString wraps the entries in brackets and separates them with ", ":
			// selecting A and B and typing x gives "[A, B],x".
			strSelectedReasons = arrSelectedReasons.toString();
			String strOtherReason = etOtherReason.getText().toString();
			if (!TextUtils.isEmpty(strSelectedReasons) && !TextUtils.isEmpty(strOtherReason)) {
				strSelectedReasons += ",";
			}
			if (!TextUtils.isEmpty(strOtherReason)) {
				strSelectedReasons += strOtherReason;
			}
			procCmdConfirmMyserviceingLoad();
		}
	}

	private boolean checkUserInput() {
		boolean hasReason = false;
		// Only checkbox reasons count here; text typed in etOtherReason alone does not pass
		// validation.
		if (arrSelectedReasons == null || arrSelectedReasons.size() == 0) {
			Toast.makeText(this, "请先选择退款原因", Toast.LENGTH_SHORT).show();
		} else {
			hasReason = true;
		}
		return hasReason;
	}

	private void finishMyPage() {
		Intent intent = getIntent();
		intent.putExtra("refundSuccess", true); // 退款成功标识
		// Result code 1, with refundSuccess=true added to the intent that started this page, lets
		// the caller detect a submitted refund.
		setResult(1, intent);
		finish();
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void procCmdConfirmMyserviceingLoad() {
		// Without a bound service the submit does nothing, and the loading overlay stays hidden.
		if (mCmdDataServiceBinder != null) {
			layLoading.setVisibility(View.VISIBLE);

			mCmdRefundOrder.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");// 设置请求URL
			mCmdRefundOrder.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey,
					true, "YOUR_CMD_DATACRYPTO_KEY");

			// Passing mMsgHandler makes the service deliver the reply to
			// OrderRefundActivityHandler.
			Message cmdMsg = mCmdRefundOrder.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder
					.getUserInfo().userid, orderid, strSelectedReasons);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdRefundOrder.toRequestString());
		}
	}

	private boolean procCmdConfirmMyserviceingResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean handled = false;
		// A reply that checkMsgCmdResp rejects changes no state and returns false.
		if (mCmdRefundOrder.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdRefundOrder.parserResponse(_msgCmdNetdataResp.bytedata);

			MyLoger.d("respdata", mCmdRefundOrder.getRespdataObj().toString());
			// On the auth path the loading overlay is hidden and the method returns false.
			if (isNeedProcAuth(((CmdResp_Common) mCmdRefundOrder.getRespdataObj()).respcode)) {
				// 当前需要鉴权
				layLoading.setVisibility(View.GONE);
			} else {
				// 不需要鉴权
				if (((CmdResp_Common) mCmdRefundOrder.getRespdataObj()).respcode == 0) {
					// 数据请求成功
					MyLoger.v(tag, ">>>>退款成功");
					Toast.makeText(this, "退款申请提交成功", Toast.LENGTH_SHORT).show();
					finishMyPage();
				} else if (((CmdResp_Common) mCmdRefundOrder.getRespdataObj()).respcode == 3
						|| ((CmdResp_Common) mCmdRefundOrder.getRespdataObj()).respcode == 19) {
					// 返回鉴权错误，不弹出提示
				} else {
					// Any other code shows a dialog built from parseErrorCodeCommon, and the page
					// stays open so the user can retry.
					DialogUtil.showDialog(
							this,
							"提交失败, "
									+ MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common) mCmdRefundOrder
											.getRespdataObj()).respcode), false);
				}

				// Hidden after every outcome that needs no authentication, failures included.
				layLoading.setVisibility(View.GONE);
				handled = true;
			}
		}
		return handled;
	}

	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
		// Messages with any other what value are ignored.
		case 32770: { // 指令请求成功，有响应数据返回
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			if (procCmdConfirmMyserviceingResp(msgCmdNetdataResp)) {

			}
			break;
		}
		}
	}

	/**
	 * Static and holding only a weak reference, so queued replies do not keep the activity
	 * reachable; a message that arrives after the activity has been collected is dropped.
	 */
	static class OrderRefundActivityHandler extends Handler {
		WeakReference<OrderRefundActivity> mActivity;

		public OrderRefundActivityHandler(OrderRefundActivity activity) {
			mActivity = new WeakReference<OrderRefundActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null)
				mActivity.get().OnMessageHandler(msg);
		}
	}

	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		// Only logs; this page does not act on any result.
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);
	}
}
