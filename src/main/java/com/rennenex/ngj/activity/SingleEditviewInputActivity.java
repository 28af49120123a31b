/*
 * Hosts one text field that serves two modes, picked by the "pageFlag" intent extra: 1 edits the
 * user's nickname, and any other value takes a voucher code. No setup runs in onCreate; once the
 * command data service connects, the activity builds its handler and both commands, reads the flag
 * and binds the views. Submit sends one of the two commands through the service binder, with
 * mMsgHandler as the reply target. A reply comes back as message 32770 and goes to each response
 * parser in turn. On success the activity returns result code 1 to the caller with either the
 * voucher or a nickname-changed flag, then finishes.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdD_SetUserinfo;
import com.rennenex.ngj.cmd.CmdG_GetVoucherinfo;
import com.rennenex.ngj.cmd.resp.CmdRespD_SetUserinfo;
import com.rennenex.ngj.cmd.resp.CmdRespG_GetVoucherinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_voucherinfo;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class SingleEditviewInputActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Log tag for the v-level messages in this class.
	 */
	private static String tag="CouponInputActivity";
	private RelativeLayout navBtnLeft;
	private EditText etUserInput;
	private Button btnSubmit;
	
	/**
	 * 1 selects nickname mode; any other value, including the default 0 when the extra is absent,
	 * selects voucher mode.
	 */
	private int pageFlag;
	/**
	 * Null until createCmdList runs after the service connects.
	 */
	private CouponInputActivityHandler mMsgHandler;
	private ViewGroup layLoading;
	private CmdG_GetVoucherinfo mCmdGetVoucherinfo;
	/**
	 * initPageElements sets this to an empty instance; a successful voucher reply that carries a
	 * voucher replaces it, and that object is what goes back to the caller.
	 */
	private CmdRespMetadata_voucherinfo voucherinfo;
	private CmdD_SetUserinfo mCmdSetUserinfo;
	
	
	/**
	 * 通过静态内部类和弱引用避免handler持有Activity造成内存泄漏
	 */
	static class CouponInputActivityHandler extends Handler {
		WeakReference<SingleEditviewInputActivity> mActivity;  
		
		public CouponInputActivityHandler(SingleEditviewInputActivity activity) {
			mActivity = new WeakReference<SingleEditviewInputActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The activity may be collected while a reply is still queued; in that case the
			// message is dropped.
			if(mActivity!=null && mActivity.get()!=null) {
				SingleEditviewInputActivity theActivity = mActivity.get();
				theActivity.OnMessageHandler(msg);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_input);
	}
	
	@Override
	public void onCmdDataServiceConnected() {
		readUserConfigdata();
		createCmdList();//创建命令
		LoadData();//加载页面
	}
	
	private void readUserConfigdata() {
		
	}
	
	/**
	 * 创建命令
	 */
	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new CouponInputActivityHandler(this);
		
		mCmdGetVoucherinfo = new CmdG_GetVoucherinfo();
		// Both commands use the same seqid range.
		mCmdGetVoucherinfo.setSeqidRange(65537, 131071);//设置seqid，这是app模块可用的最小seq和最大seqid。
		mCmdGetVoucherinfo.setRespdataObj(new CmdRespG_GetVoucherinfo());
		mCmdGetVoucherinfo.setUserid(mUserBaseInfo.loginid);
		
		mCmdSetUserinfo = new CmdD_SetUserinfo();
		mCmdSetUserinfo.setSeqidRange(65537, 131071);//设置seqid，这是app模块可用的最小seq和最大seqid。
		mCmdSetUserinfo.setRespdataObj(new CmdRespD_SetUserinfo());
		mCmdSetUserinfo.setUserid(mUserBaseInfo.loginid);
	}
	
	/**
	 * 加载页面数据
	 */
	private void LoadData() {
		// pageFlag must be read before initPageElements, because the title, hint and input type
		// all branch on it.
		getOutMyBundle();
		initPageElements();//初始化页面元素
	}
	
	/**
	 * 获得外部的数据
	 */
	private void getOutMyBundle() {
		Intent intent = getIntent();
		if(intent!=null) {
			pageFlag = intent.getIntExtra("pageFlag", 0);
		}
	}
	
	/**
	 * 初始化页面元素
	 */
	private void initPageElements() {
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
	
		TextView tv_btn_left = (TextView)findViewById(R.id.txtBtnLeft);
		tv_btn_left.setVisibility(View.VISIBLE);

		ImageView iv_btn_left = (ImageView)findViewById(R.id.imgBtnLeft);
		iv_btn_left.setImageResource(R.drawable.button_title_fh);

		RelativeLayout btnNavRight = (RelativeLayout)findViewById(R.id.navBtnRight);
		btnNavRight.setVisibility(View.INVISIBLE);
		
		initMyNavTitle();
		
		initMyetUserInput();
		
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	
		layLoading = (ViewGroup)findViewById(R.id.layLoading);
		// Resets the result holder each time the page is set up.
		voucherinfo = new CmdRespMetadata_voucherinfo();
	}
	
	private void initMyNavTitle() {
		TextView navTitle = (TextView)findViewById(R.id.navTitle);
		switch (pageFlag) {
		case 1:
			navTitle.setText(getResources().getString(R.string.change_nick_name));
			break;
		default:
			navTitle.setText(getResources().getString(R.string.coupon_code));
		}
	}
	
	private void initMyetUserInput() {
		etUserInput = (EditText)findViewById(R.id.etUserInput);
		 switch (pageFlag) {
		case 1:
			etUserInput.setHint(getResources().getString(R.string.hint_input_nick_name));
			break;
		default:
			etUserInput.setHint(getResources().getString(R.string.hint_input_coupon_code));
			// Only voucher mode restricts the keyboard to phone-style input; nickname mode keeps
			// the layout's input type.
			etUserInput.setInputType(InputType.TYPE_CLASS_PHONE);//电话输入模式
		}
	}
	
	/**
	 * 处理优惠券返回的结果
	 */
	private void doWithCouponReturnInfo() {
		// A useflag of 0 counts as a usable voucher; any other value shows the invalid toast and
		// keeps the page open.
		if(voucherinfo != null && voucherinfo.useflag == 0) {//当用户输入的优惠码有效时返回上个页面。
			returnToPreActivity();
		} else {
			Toast.makeText(SingleEditviewInputActivity.this, "您输入的优惠密码无效", Toast.LENGTH_SHORT).show();
		}	
		
	}
	
	private void returnToPreActivity() {
		Intent intent = getIntent();
		Bundle data = new Bundle();
		// The caller reads the voucher back under the key "voucherinfo".
		data.putSerializable("voucherinfo", voucherinfo);
		intent.putExtras(data);
		// Both success paths return result code 1; leaving through the back button finishes with
		// no result set.
		setResult(1, intent);
		finish();
	}
	
	/**
	 * 修改用户昵称成功后，返回上一个页面刷新昵称
	 */
	private void doWithChangeNickNameReturnInfo() {
		// The cached user info takes the text that is in the field when the reply is handled, not
		// a value from the server response.
		CmdRespMetadata_userinfo getInfo = mCmdDataServiceBinder.getUserInfo();
		getInfo.nickname = etUserInput.getText().toString();
		mCmdDataServiceBinder.setUserInfo(getInfo);//昵称更新为输入昵称
		Intent intent = getIntent();
		intent.putExtra("isNickNameChanged", true);
		setResult(1, intent);//返回相应数据
		finish();
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 发送获取优惠券信息命令
	 */
	private void procCmdGetVoucherinfoLoad() {
		// With no binder, nothing is sent and the loading layer stays hidden.
		if(mCmdDataServiceBinder != null) {
			layLoading.setVisibility(View.VISIBLE);
			
			//设置http命令请求相关属性
			mCmdGetVoucherinfo.setCmdRequestUrl("http://cmd-server.example/clientsvr.php?type=0");//地址可以使用字符串
			// The session uid, sid and secret key from mTokenInfo go into the command's crypto
			// settings.
			mCmdGetVoucherinfo.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");

			//构建并发送消息
			Message cmdMsg = mCmdGetVoucherinfo.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, etUserInput.getText().toString());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			//输出http命令请求测试信息
			MyLoger.i("cmddata", mCmdGetVoucherinfo.toRequestString());
		}
	}
	
	/**
	 * 接收获取优惠券信息命令的返回数据
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdGetVoucherinfoResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean result = false;

		// checkMsgCmdResp decides whether this reply belongs to this command; false lets
		// OnMessageHandler offer it to the next parser.
		if(mCmdGetVoucherinfo.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdGetVoucherinfo.parserResponse(_msgCmdNetdataResp.bytedata);//解析结果，保存结果
			MyLoger.d("respdata", mCmdGetVoucherinfo.getRespdataObj().toString());
			
			// When isNeedProcAuth accepts the code, this method returns false even though the
			// reply was its own, so OnMessageHandler also offers it to procCmdSetUserinfoResp.
			if(isNeedProcAuth(((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode)) {
				layLoading.setVisibility(View.GONE);
				return false;
			}
			if( ((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==0 ) {//命令成功，进行数据的验证
				MyLoger.v(tag, ">>>>获取数据成功");
				// A success reply without a voucher shows nothing; only the loading layer is
				// hidden.
				if(((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).voucherinfo != null) {
					voucherinfo = ((CmdRespG_GetVoucherinfo) mCmdGetVoucherinfo.getRespdataObj()).voucherinfo;
					doWithCouponReturnInfo();//对于优惠券页面的赋值处理
				}
				
			} else if ( ((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==3
					|| ((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==19 ) {
				//这两种返回码不做提示

			} else if ( ((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==40 ) {	//优惠码不存在
				Toast.makeText(SingleEditviewInputActivity.this, "您输入的优惠密码不存在", Toast.LENGTH_SHORT).show();
			} else if (((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==41) {//该优惠码已使用
				Toast.makeText(SingleEditviewInputActivity.this, "您输入的优惠密码已使用", Toast.LENGTH_SHORT).show();
			} else if (((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==42) {	//该优惠码已过期
				Toast.makeText(SingleEditviewInputActivity.this, "您输入的优惠密码已过期", Toast.LENGTH_SHORT).show();
			} else if (((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode==44) {//该优惠码限制使用
				Toast.makeText(SingleEditviewInputActivity.this, "您输入的优惠密码限制使用", Toast.LENGTH_SHORT).show();
			} else {
				// Codes 3 and 19 are dropped silently, and 40, 41, 42 and 44 get their own toasts;
				// any other non-zero code opens a dialog with text from parseErrorCodeCommon.
				DialogUtil.showDialog(SingleEditviewInputActivity.this, "提交失败:" + MyCommanFunc.parseErrorCodeCommon(((CmdRespG_GetVoucherinfo)mCmdGetVoucherinfo.getRespdataObj()).respcode), false);
			}
			//隐藏进度条
			layLoading.setVisibility(View.GONE);
			// true tells OnMessageHandler this reply was consumed.
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 发送修改昵称命令
	 */
	private void procCmdSetUserinfoLoad() {
		if(mCmdDataServiceBinder != null) {
			layLoading.setVisibility(View.VISIBLE);
			
			//设置http命令请求相关属性
			mCmdSetUserinfo.setCmdRequestUrl("http://cmd-server.example/clientsvr.php?type=0");//地址可以使用字符串
			mCmdSetUserinfo.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");

			//构建并发送消息
			Message cmdMsg = mCmdSetUserinfo.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, etUserInput.getText().toString(), 0, null, null);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			//输出http命令请求测试信息
			MyLoger.i("cmddata", mCmdSetUserinfo.toRequestString());
		}
	}
	
	/**
	 * 接收修改昵称命令的返回数据
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdSetUserinfoResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean result = false;

		if(mCmdSetUserinfo.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdSetUserinfo.parserResponse(_msgCmdNetdataResp.bytedata);//解析结果，保存结果
			MyLoger.d("respdata", mCmdSetUserinfo.getRespdataObj().toString());
			if(isNeedProcAuth(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode)) {
				layLoading.setVisibility(View.GONE);
				return false;
			}
			// Only code 0 updates the cached nickname and closes the page; 3 and 19 are silent,
			// and other codes open the error dialog.
			if( ((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode==0 ) {//命令成功，进行结果的处理
				MyLoger.v(tag, ">>>>修改昵称成功");
				doWithChangeNickNameReturnInfo();//修改用户昵称
			} else if ( ((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode==3
					|| ((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode==19 ) {
				//这两种返回码不做提示

			} else {
				DialogUtil.showDialog(SingleEditviewInputActivity.this, "提交失败:" + MyCommanFunc.parseErrorCodeCommon(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode), false);
			}
			//隐藏进度条
			layLoading.setVisibility(View.GONE);
			result = true;
		}
		
		return result;
	}
	
	private void OnMessageHandler(Message _msg) {
		switch( _msg.what ) {
		case 32770://命令返回事件
		{
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			// Each parser returns true only when it claims the reply, so the else-if chain stops
			// at the first one that claims it.
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			//根据命令及返回结果处理
			if( procCmdGetVoucherinfoResp(msgCmdNetdataResp) ) {
			}
			else if( procCmdSetUserinfoResp(msgCmdNetdataResp) ) {
				
			}
		}
		break;

		}
	}
	
	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode+", resultCode ="+resultCode);
				
	}

	@Override
	public void onClick(View view) {
		 // The back button finishes without setting a result.
		 if(view == navBtnLeft) {
			finish();
		} else if (view == btnSubmit) {
			doBtnSubmitClicked();
		}
	}
	
	private void doBtnSubmitClicked() {
		MyLoger.v(tag, ">>>doBtnSubmitClicked");
		// An empty field shows a mode-specific toast instead of sending; TextUtils.isEmpty treats
		// whitespace as content, so blank-looking input is still sent.
		if(!TextUtils.isEmpty(etUserInput.getText().toString())) {
			switch (pageFlag) {
			case 1:
				procCmdSetUserinfoLoad();
				break;
			default:
				procCmdGetVoucherinfoLoad();
			}
		} else {
			Toast.makeText(SingleEditviewInputActivity.this, pageFlag == 1 ? "请输入昵称" : "请输入优惠密码", Toast.LENGTH_SHORT).show();
		}
	}
}
