/*
 * Changes the logged-in user's password through a single request/response command. Once the data
 * service connects, createCmdList builds the message handler and the CmdA_Password command, then
 * initPageElements wires the form. The bottom button validates the three fields, shows a waiting
 * overlay and sends the request through mCmdDataServiceBinder. The reply comes back on the handler
 * and goes to procCmdPasswordResp, which hides the overlay on most paths, stores the new password
 * locally on success, and closes the page.
 */
package com.rennenex.ngj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdA_Password;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MD5;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Forwards messages only while the activity is still reachable through the weak reference;
	 * after it is collected, replies are dropped.
	 */
	static class RegistActivityHandler extends Handler {
		WeakReference<ChangePwdActivity> mActivity;

		public RegistActivityHandler(ChangePwdActivity activity) {
			mActivity = new WeakReference<ChangePwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangePwdActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.OnMessageHandler(msg);
			}
		}
	}

	private RegistActivityHandler mMsgHandler;

	private RelativeLayout navBtnLeft;
	private ViewGroup layWaiting;
	private TextView navTitle;
	private WidgetBottomBtnView widgetBottomBtnView;

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etPasswordConfirm;

	// Cmds
	private CmdA_Password mCmdPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_pwd);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// read parameters
		readUserConfigdata();

		createCmdList();
		LoadData();
	}

	private void readUserConfigdata() {
		getIntent();
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

		// The handler must exist before any request is sent, because makeCmdRequestMessage ties
		// the reply to it.
		mMsgHandler = new RegistActivityHandler(this);

		mCmdPassword = new CmdA_Password();//密码修改
		// Limits the command's seq ids to 65537–131071. checkMsgCmdResp later uses the seq id to
		// accept only the reply to this command.
		mCmdPassword.setSeqidRange(65537, 131071);
		mCmdPassword.setRespdataObj(new CmdResp_Common());
		// Needs mUserBaseInfo to be non-null when the service connects, since loginid is read
		// without a check.
		mCmdPassword.setUserid(mUserBaseInfo.loginid);

	}

	private void LoadData() {
		initPageElements();
	}

	private void initPageElements() {
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);

		ImageView imgBtnLeft = (ImageView)findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_gb);

		TextView txtBtnRight = (TextView)findViewById(R.id.txtBtnRight);
		txtBtnRight.setVisibility(View.INVISIBLE);

		navTitle = (TextView)findViewById(R.id.navTitle);
		navTitle.setText(R.string.change_password_nav_title);

		layWaiting = (ViewGroup)findViewById(R.id.layWaiting);
		layWaiting.setVisibility(View.GONE);

		etOldPassword = (EditText)findViewById(R.id.etOldPassword);
		etOldPassword.setHintTextColor(getResources().getColor(R.color.gray_cc));

		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		etNewPassword.setHintTextColor(getResources().getColor(R.color.gray_cc));

		etPasswordConfirm = (EditText)findViewById(R.id.etPasswordConfirm);
		etPasswordConfirm.setHintTextColor(getResources().getColor(R.color.gray_cc));

		/* Init our widget bottom button */
		widgetBottomBtnView = (WidgetBottomBtnView)findViewById(R.id.widgetBottomBtnView);
		// The submit button's click goes through the widget's own listener interface, not through
		// onClick, so it is handled in doWidgetBottomBtnViewClicked.
		widgetBottomBtnView.initMyButtom(1, 0, "提交");
		widgetBottomBtnView.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {
			@Override
			public void onWidgetBottomBtnViewListenerClicked() {
				doWidgetBottomBtnViewClicked();
			}
		});
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {

	}

	@Override
	public void onClick(View view) {

		if (view == navBtnLeft) {
			// Top Left Button Clicked !
			finish();

		}

	}

	/** Bottom button Clicked */
	private void doWidgetBottomBtnViewClicked() {
		// The keyboard is hidden and the request sent only when every check passes. A failed check
		// has already shown its own message.
		if (checkInputData()) {
			// 提交
			MyCommanFunc.hideSoftKeyBoard(widgetBottomBtnView);
			procCmdPasswordLoad();
		}

	}

	/**
	 * Checks run in order and stop at the first failure. Only lengths and equality are checked: a
	 * 5-character new password fails, 20 characters passes. Then an empty confirmation field
	 * fails, and so does a confirmation that differs from the new password.
	 */
	private boolean checkInputData() {
		boolean ret = false;
		// Check Old Password Input
		if (etOldPassword.getText().length() == 0) {
			Toast.makeText(ChangePwdActivity.this, R.string.hint_change_password_old, Toast.LENGTH_SHORT).show();

			// Check password Input
		} else if (etNewPassword.getText().length() < 6 || etNewPassword.getText().length() > 20) {// 密码为6~20位字母或数字
			Toast.makeText(ChangePwdActivity.this, "密码必须为6～20位的字母或数字", Toast.LENGTH_SHORT).show();

			// Check password2 Input
		} else if (etPasswordConfirm.getText().length() == 0) {
			DialogUtil.showDialog(ChangePwdActivity.this, "请再次输入密码校验！", false);

		} else if (!etPasswordConfirm.getText().toString().equals(etNewPassword.getText().toString())) {
			DialogUtil.showDialog(ChangePwdActivity.this, "两次输入的密码不同！", false);

		} else {
			ret = true;
		}

		return ret;
	}

	/** Process Cmd Password  */
	private void procCmdPasswordLoad() {
		// With no binder nothing is sent and the waiting overlay stays hidden, so the tap appears
		// to do nothing.
		if (mCmdDataServiceBinder != null) {
			// show waiting view
			layWaiting.setVisibility(View.VISIBLE);

			//Send request
			MD5 md5 = new MD5();
			mCmdPassword.setCmdRequestUrl("http://testserver.example/clientsvr.php?type=0");
			mCmdPassword.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "REPLACE_WITH_KEY");
			// The old password is sent as its MD5 hex string, while the new password is passed as
			// typed. The reply will be posted to mMsgHandler.
			Message cmdMsg = mCmdPassword.makeCmdRequestMessage(mMsgHandler, md5.getMD5ofStr(etOldPassword.getText().toString()), etNewPassword.getText().toString());
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdPassword.toRequestString());

		}
	}

	/** Process Cmd Password  Resp */
	private boolean procCmdPasswordResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		//Check the match of seq id
		if (!mCmdPassword.checkMsgCmdResp(_msgCmdNetdataResp))
			return false;

		// A reply whose seq id does not match returns false before this point, which leaves the
		// waiting overlay visible.
		mCmdPassword.parserResponse(_msgCmdNetdataResp.bytedata);
		MyLoger.d("respdata", mCmdPassword.getRespdataObj().toString());

		//Check if need proc auth
		if (isNeedProcAuth(((CmdResp_Common) mCmdPassword.getRespdataObj()).respcode)) {
			// Show Fail message
			DialogUtil.showDialog(ChangePwdActivity.this, "修改密码失败", false);
			layWaiting.setVisibility(View.GONE);
			return false;
		} 

		// Check 服务器返回码
		if (((CmdResp_Common) mCmdPassword.getRespdataObj()).respcode == 0) {
			Toast.makeText(ChangePwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
			// After a successful change, the locally stored user record is updated with the new
			// plain password and the page closes, but only if the binder and its user info are
			// available.
			if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserBaseInfo() != null) {
				DBdataUser user = mCmdDataServiceBinder.getUserBaseInfo();
				user.loginpwd = etNewPassword.getText().toString();
				mCmdDataServiceBinder.saveUserBaseInfo(user);
				finish();
				
			}

		} else if (((CmdResp_Common) mCmdPassword.getRespdataObj()).respcode != 3
				&& ((CmdResp_Common) mCmdPassword.getRespdataObj()).respcode != 19) {
			// 其他情况 (codes 3 and 19 show no dialog)
			DialogUtil.showDialog(ChangePwdActivity.this, "重置密码失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common) mCmdPassword.getRespdataObj()).respcode), false);
		}

		// Reached on success and on every error code, including 3 and 19, which show no dialog but
		// still clear the overlay.
		layWaiting.setVisibility(View.GONE);

		return true;
	}

	// ====================Handler Deal=========================//
	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
			// Only what == 32770 carries a command reply. Its payload is cast to MsgCmdNetdataResp
			// and handed to the password response handler.
			case 32770:
				MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
				MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
	
				procCmdPasswordResp(msgCmdNetdataResp);
				
				break;
			default:
				break;
		}
	}
}
