/*
 * Lets a logged-in user send a feedback message with an optional contact name and phone. When the
 * command data service connects, a user who is not logged in is sent away with a toast. Otherwise
 * the feedback command and its reply handler are built and the form is wired. Pressing the bottom
 * button checks that content was entered, shows the loading layer and sends the request. The reply
 * arrives on FeedBackActivityHandler, where success closes the screen and failures show a dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdD_Feedback;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	private static String tag="FeedBackActivity";

	//顶部导航部分
	private RelativeLayout navBtnLeft;

	//页面部分
	private ViewGroup layLoading;
	private EditText etContactName;
	private EditText etContactPhone;
	private EditText etFeedBackContent;
	private WidgetBottomBtnView layBottomBtn;
	
	//请求反馈的数据
	private CmdD_Feedback mCmdFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are wired after the service connects, so no listeners
		// are active before then.
		setContentView(R.layout.activity_feed_back);
	}
	@Override
	public void onCmdDataServiceConnected()
	{
		if(!isLogin())
		{
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();;
			// Finishing here skips building the command and wiring the form, so the page never
			// becomes usable without a login.
			finish();
		}else
		{
			readUserConfigdata();
			createCmdList();
			LoadData();
		}
	}

	private void readUserConfigdata()
	{

	}

	//创建请求对象
	private void createCmdList()
	{
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new FeedBackActivityHandler(this);
		
		//反馈请求
		mCmdFeedback = new CmdD_Feedback();
		mCmdFeedback.setSeqidRange(65537, 131071);
		// The response is parsed into a CmdResp_Common, whose respcode drives procCmdFeedbackResp.
		mCmdFeedback.setRespdataObj(new CmdResp_Common());
		mCmdFeedback.setUserid(mUserBaseInfo.loginid);
	}

	//装载数据
	private void LoadData()
	{
		getOutMyBundle();
		initPageElements();
	}

	//取出附加的请求参数
	private void getOutMyBundle() {
		getIntent();
	}

	//初始化页面元素
	private void initPageElements() {
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
		final TextView txtBtnLeft = (TextView)findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);
		final RelativeLayout navBtnRight = (RelativeLayout)findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);//隐藏

		final TextView navTitle = (TextView)findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.feed_back_nav_title));

		layLoading = (ViewGroup)findViewById(R.id.layLoading);

		etContactName = (EditText)findViewById(R.id.etContactName);
		etContactPhone = (EditText)findViewById(R.id.etContactPhone);
		etFeedBackContent = (EditText)findViewById(R.id.etFeedBackContent);
		etContactName.setHintTextColor(getResources().getColor(R.color.gray_aa));
		etContactPhone.setHintTextColor(getResources().getColor(R.color.gray_aa));
		etFeedBackContent.setHintTextColor(getResources().getColor(R.color.gray_aa));

		layBottomBtn = (WidgetBottomBtnView)findViewById(R.id.layBottomBtn);
		layBottomBtn.initMyButtom(1, 0, getResources().getString(R.string.feed_back_btn));
		layBottomBtn.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {
			@Override
			public void onWidgetBottomBtnViewListenerClicked() {
				layBottomBtnClicked();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the left nav button is registered with this listener, and it simply closes the
		// page.
		if (v == navBtnLeft)
		{
			finish();
		}
	}
	
	private void layBottomBtnClicked()
	{
		if (checkUserInput())
		{
			procCmdFeedbackLoad();
		}
	}
	
	private boolean checkUserInput()
	{
		boolean result = false;
		String feedbackContent = etFeedBackContent.getText().toString();
		// Only the content is required: TextUtils.isEmpty treats null or zero length as empty, so
		// whitespace-only text passes, and the name and phone fields may be blank.
		if (TextUtils.isEmpty(feedbackContent))
		{
			Toast.makeText(this, "请输入反馈的内容", Toast.LENGTH_SHORT).show();
		}else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLoger.v(tag, "onActivityResult>>>>>>");
	}

	//发送反馈请求。
	private void procCmdFeedbackLoad()
	{
		if(mCmdDataServiceBinder == null) return;
		// The loading layer is shown before sending and hidden only in procCmdFeedbackResp; if the
		// binder is missing the method has already returned and nothing is shown.
		layLoading.setVisibility(View.VISIBLE);
		mCmdFeedback.setCmdRequestUrl("http://service.example/clientsvr.php?type=0");
			// Crypto settings are applied on every send from the current token's uid, sid and
			// secret key, so they follow whatever token is held at that moment.
			mCmdFeedback.setCrypto(mTokenInfo.uid, mTokenInfo.sid
					, true, mTokenInfo.secretkey, true, "YOUR_URL_ENCODE_KEY");

		// The form fields are read at send time and passed after the service user id in the order
		// content, name, phone.
		Message msgCmdReq = mCmdFeedback.makeCmdRequestMessage(mMsgHandler, null, null
				, mCmdDataServiceBinder.getUserInfo().userid, etFeedBackContent.getText().toString(), etContactName.getText().toString()
				, etContactPhone.getText().toString());
		mCmdDataServiceBinder.sendCmdRequest(msgCmdReq);
		MyLoger.i("cmddata", mCmdFeedback.toRequestString());
	}
	//处理反馈
	private boolean procCmdFeedbackResp(MsgCmdNetdataResp _msgCmdNetdataResp)
	{
		boolean procResult = false;
		// A response that fails checkMsgCmdResp is not parsed; the method returns false without
		// touching the loading layer.
		if(mCmdFeedback.checkMsgCmdResp(_msgCmdNetdataResp))
		{
			mCmdFeedback.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdFeedback.getRespdataObj().toString());
			// When auth handling is needed, this method hides layLoading and returns false.
			if (!isNeedProcAuth(((CmdResp_Common)mCmdFeedback.getRespdataObj()).respcode))
			{
				// respcode 0 is success: a toast and finish. Codes 3 and 19 only hide the loading
				// layer. Any other code is turned into text by MyCommanFunc.parseErrorCodeCommon
				// and shown in a dialog.
				if (((CmdResp_Common)mCmdFeedback.getRespdataObj()).respcode == 0)
				{
					Toast.makeText(FeedBackActivity.this, "您的反馈意见已经提交成功，谢谢！", Toast.LENGTH_SHORT).show();
					finish();
				}else if (((CmdResp_Common)mCmdFeedback.getRespdataObj()).respcode == 3||((CmdResp_Common)mCmdFeedback.getRespdataObj()).respcode == 19) {
					
				}else {
					DialogUtil.showDialog(FeedBackActivity.this, "提交失败:" + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdFeedback.getRespdataObj()).respcode), false);
				}
				layLoading.setVisibility(View.GONE);
				// procResult is true only when the response passed the check and needed no auth
				// handling.
				procResult = true;
			}
			else
				layLoading.setVisibility(View.GONE);
		}
		return procResult;
	}

	//消息处理
	private FeedBackActivityHandler mMsgHandler;
	/**
	 * Holds the activity weakly, so a late reply cannot keep a finished page alive; replies
	 * arriving after it is collected are dropped.
	 */
	static class FeedBackActivityHandler extends Handler
	{
		WeakReference<FeedBackActivity> mActivity;

		public FeedBackActivityHandler(FeedBackActivity activity)
		{
			mActivity = new WeakReference<FeedBackActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg)
		{
			if (mActivity == null || mActivity.get() == null)
				return;
			mActivity.get().OnMessageHandler(msg);
		}
	}

	/**
	 * 消息处理。
	 * @param _msg
	 */
	private void OnMessageHandler(Message _msg)
	{
		// Only command responses with code 32770 are handled here, and the boolean result of
		// procCmdFeedbackResp is not used.
		if(_msg.what == 32770)
		{
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			if(procCmdFeedbackResp(msgCmdNetdataResp)) {}
		}
	}

	//验证校验补充处理。isSucess:是否成功处理成正确的校验。_procSteps:校验的步骤标识。_errorCode正常成功时必须为0，如果不是0均是异常或错误情况
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


}
