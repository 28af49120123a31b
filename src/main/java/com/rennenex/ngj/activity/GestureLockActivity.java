/*
 * Gates entry to MainActivity behind a gesture pattern stored for the logged-in user. When the
 * data service connects, it reads the pattern saved under the user id in the "lock" preferences.
 * If none is found, it goes straight to MainActivity; otherwise it builds the logout command and
 * wires up the pattern view. Drawing a pattern equal to the stored one opens MainActivity, and any
 * other pattern shows the wrong state. Both "forgot password" and "other account" send a logout
 * command through the service binder; the reply returns on GestureLockActivityHandler, and a
 * successful logout opens LoginActivity for a result.
 */
package com.rennenex.ngj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdA_Logout;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.LockPatternView;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.List;

public class GestureLockActivity extends BaseActivity implements
		LockPatternView.OnPatternListener,
		View.OnClickListener {

	private static final String tag = "LockActivity";
	private GestureLockActivityHandler mMsgHandler;
	private LockPatternView lockPatternView;

	private TextView tvGestureLockHint;
	private TextView tvForgetPwd;
	private TextView tvOtherAccount;
	private MyImageView imgUserPhoto;

	private List<LockPatternView.Cell> lockPattern;
	private String patternString;
	private ViewGroup layWaiting;
	private String getLoginid;

	private ImgLoader mImgLoader;
	private ImgCacheManage mImgCacheManage;

	private CmdA_Logout mCmdLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
	}

	/**
	 * Setup waits for this callback rather than onCreate because the stored pattern, user photo
	 * and logout command all need mCmdDataServiceBinder.
	 */
	@Override
	public void onCmdDataServiceConnected() {
		if(isNeedInputGesturePwd()){
			createCmdList();
			initMyElements();
		}else{
			gotoMainActivity();
		}
	}
	
	/**
	 * Returns true only when a user is logged in and a non-empty pattern string is stored; as a
	 * side effect it fills patternString, which initMyElements later decodes.
	 */
	private boolean isNeedInputGesturePwd(){
		boolean result = false;
		if(isLogin()){
			getOutGesturePwdByUserId();
			// Both null (no stored entry) and "" count as empty, so either case skips the lock
			// screen.
			if(TextUtils.isEmpty(patternString)){
				MyLoger.v(tag, ">>>>>取出手势密码, patternString = " + patternString);
			}else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 从本地读取当前用户的手势密码，以UserId为key
	 */
	private void getOutGesturePwdByUserId(){
		// Without a binder or user info, patternString keeps its previous value, null on first
		// use, so no lock is required.
		if(null != mCmdDataServiceBinder && null != mCmdDataServiceBinder.getUserInfo()){
			SharedPreferences settings = getSharedPreferences("lock",  
	                Context.MODE_PRIVATE);
	        // The key is the decimal userid string, the same key GestureLockSetupActivity writes;
	        // null is returned when nothing is stored.
	        String patternString = settings.getString(String.valueOf(mCmdDataServiceBinder.getUserInfo().userid), null);  
	        this.patternString = patternString;
		}
    }

	/**
	 * Must run before any click, because procCmdLogoutLoad uses mCmdLogout and mMsgHandler, which
	 * are created only here.
	 */
	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

		mMsgHandler = new GestureLockActivityHandler(this);

		mCmdLogout = new CmdA_Logout();
		mCmdLogout.setSeqidRange(65537, 131071);
		mCmdLogout.setRespdataObj(new CmdResp_Common());
		// The user id comes from mUserBaseInfo, held by BaseActivity.
		mCmdLogout.setUserid(mUserBaseInfo.loginid);

		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}

	/**
	 * initialize all elements from view.
	 */
	private void initMyElements() {

		// Decoded once, so each drawing is compared against the same cell list.
		lockPattern = LockPatternView.stringToPattern(patternString);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);

		layWaiting = (ViewGroup) findViewById(R.id.layWaiting);

		imgUserPhoto = (MyImageView) findViewById(R.id.imgUserPhoto);
		// Relies on mImgLoader and mImgCacheManage, which createCmdList created earlier.
		initUserPhoto();

		tvGestureLockHint = (TextView) findViewById(R.id.tvGestureLockHint);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		tvOtherAccount = (TextView) findViewById(R.id.tvOtherAccount);
		
		tvForgetPwd.setOnClickListener(this);
		tvOtherAccount.setOnClickListener(this);
	}
	
	private void initUserPhoto(){
		if(null != mCmdDataServiceBinder && null != mCmdDataServiceBinder.getUserInfo()){
			if(!TextUtils.isEmpty(mCmdDataServiceBinder.getUserInfo().userphoto)){
				// The default image shows until the loader finishes; with an empty photo field the
				// view is left as laid out.
				imgUserPhoto.setImageResource(R.drawable.default_img_280_280);
				imgUserPhoto.procImgLoader(
						mCmdDataServiceBinder,
						mImgLoader,
						mImgCacheManage,
						mCmdDataServiceBinder.getUserInfo().userphoto,
						1.0);
			}
		}
	}
	
	/**
	 * Finishing removes the lock screen from the back stack, so Back from MainActivity does not
	 * return here.
	 */
	private void gotoMainActivity(){
		Intent intent = new Intent();
		intent.setClass(GestureLockActivity.this,MainActivity.class);
		startActivity(intent);
		GestureLockActivity.this.finish();
	}
	
	/**
	 * Request code 100 is the one onActivityResult checks; getLoginid is set only on the
	 * forgot-password path, otherwise it keeps any earlier value or null.
	 */
	private void showLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(GestureLockActivity.this,LoginActivity.class);
		intent.putExtra("getLoginid", getLoginid);
		startActivityForResult(intent, 100);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPatternStart() {
		Log.d(tag, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(tag, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(tag, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(tag, "onPatternDetected");
		// List.equals compares cells in order, so the same cells drawn in a different sequence do
		// not match.
		if (pattern.equals(lockPattern)) {
			tvGestureLockHint.setText(R.string.gesture_lock_right);
			gotoMainActivity();
		} else {
			// There is no attempt counter; the user can keep retrying.
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tvGestureLockHint.setText(R.string.gesture_lock_error);
		}
	}

	@Override
	public void onClick(View view) {
		if(view == tvForgetPwd){
			tvForgetPwdClicked();
		}else if(view == tvOtherAccount){
			tvOtherAccountClicked();
		}
	}
	
	private void tvForgetPwdClicked(){
		MyLoger.v(tag, ">>>>tvForgetPwdClicked");
		if(null != mCmdDataServiceBinder && null != mCmdDataServiceBinder.getUserBaseInfo()){
			// Kept in a field so showLoginActivity can pass it as an extra once the logout reply
			// arrives.
			getLoginid = mCmdDataServiceBinder.getUserBaseInfo().loginid;
		}
		procCmdLogoutLoad();
	}

	private void tvOtherAccountClicked(){
		MyLoger.v(tag, ">>>>tvOtherAccountClicked");
		procCmdLogoutLoad();
	}
	
	/**
	 * Does nothing without a binder; otherwise it shows the waiting layer until procCmdLogoutResp
	 * hides it.
	 */
	private void procCmdLogoutLoad() {
		if (mCmdDataServiceBinder != null) {
			layWaiting.setVisibility(View.VISIBLE);

			mCmdLogout.setCmdRequestUrl("http://cmd-server.example/clientsvr.php?type=0");
			// Session credentials come from mTokenInfo, held by BaseActivity.
			mCmdLogout.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_SECRET_ID");

			// The reply is posted to mMsgHandler and reaches OnMessageHandler on this activity.
			Message cmdMsg = mCmdLogout.makeCmdRequestMessage(mMsgHandler, "", "");
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdLogout.toRequestString());
		}
	}

	/**
	 * Returns false when the reply does not belong to mCmdLogout or needs auth handling, and true
	 * once a logout reply has been fully handled.
	 */
	private boolean procCmdLogoutResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		boolean result = false;

		if (mCmdLogout.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdLogout.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdLogout.getRespdataObj().toString());

			// When auth handling is needed, the user only gets a failure toast and stays on the
			// lock screen.
			if (isNeedProcAuth(((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode)) {
				result = false;
				
				Toast.makeText(this, "注销失败！", Toast.LENGTH_LONG).show();
				layWaiting.setVisibility(View.GONE);
			} else {
				if (((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode == 0) {
					//注销成功，清除用户基本信息及标示信息，设置注销标志，退回到登录状态。
					mCmdDataServiceBinder.initLoginData();
					// Login data is reset and the logout flag set before any settings change.
					mCmdDataServiceBinder.setIsLogout(true);
					
					// Auto-login and remembered password are switched off and saved through the
					// binder before base user data is reloaded and the login screen opens.
					mUserSettingInfo.autologin = 0;
					mUserSettingInfo.rempwd = 0;
					mCmdDataServiceBinder.saveUserSettingInfo(mUserSettingInfo);
					
					readBaseUserdata();
					showLoginActivity();
				} else if (((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode == 3 || ((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode == 19) {
					// 这两种返回码不弹出提示
				}else {
					// Every code other than 0, 3 and 19 shows a dialog with the text from
					// parseErrorCodeCommon.
					DialogUtil.showDialog(this, "注销失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode), false);
				}

				// Reached for every response code in this branch, so the waiting layer never stays
				// up after a handled reply.
				layWaiting.setVisibility(View.GONE);
				result = true;
			}
		}

		return result;
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}
	

	/**
	 * Only message kind 32770 is handled; all other messages are ignored.
	 */
	private void OnMessageHandler(Message _msg) {
		switch (_msg.what) {
		case 32770: {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;

			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			if (procCmdLogoutResp(msgCmdNetdataResp)) {
			}
		}
			break;
		}
		;
	}

	/**
	 * Being static and holding a WeakReference, the handler does not keep the activity alive;
	 * messages that arrive after the activity is collected are dropped.
	 */
	static class GestureLockActivityHandler extends Handler {
		WeakReference<GestureLockActivity> mActivity;

		public GestureLockActivityHandler(GestureLockActivity activity) {
			mActivity = new WeakReference<GestureLockActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mActivity != null && mActivity.get() != null){
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode );
		// Only request 100 with result code 1 moves on to MainActivity; any other result leaves
		// the lock screen open.
		if(requsetCode == 100 && resultCode == 1){
			gotoMainActivity();
		}
	}

}
