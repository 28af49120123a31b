/*
 * Gives every screen a bound CmdDataService binder and a two-step authentication run. onCreate
 * builds the three auth commands and starts and binds the service. On connection, the user,
 * setting, token and user-info copies are refreshed, then the subclass's onCmdDataServiceConnected
 * runs. procAuth sends get_token or update_token, and each response returns through BaseHandler as
 * message 32770, where procAuthResp matches it against the commands. onTokenReady saves the token
 * and may send login, and finishAuth clears the running flag and the dialog before calling
 * onProcAuthComplete. Subclasses pass their own response codes to isNeedProcAuth to start a
 * re-auth or to clear the login.
 */
package com.rennenex.ngj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.rennenex.ngj.cmd.CmdA_GetToken;
import com.rennenex.ngj.cmd.CmdA_Login;
import com.rennenex.ngj.cmd.CmdA_UpdateToken;
import com.rennenex.ngj.cmd.Cmd_Constant;
import com.rennenex.ngj.cmd.resp.CmdRespA_GetToken;
import com.rennenex.ngj.cmd.resp.CmdRespA_Login;
import com.rennenex.ngj.cmd.resp.CmdRespA_UpdateToken;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_tokeninfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;
import com.rennenex.ngj.dbdata.DBdataSetting;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.ngj.global.NgjApplication;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

/**
 * Base of every screen: starts and binds CmdDataService, keeps copies of the user's data, and runs
 * the auth steps (1: get_token or update_token, 2: login). Pages load in onCmdDataServiceConnected.
 * Auth commands use seqids 1..65536; subclasses use 65537..131071.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Endpoint shared by the get_token, update_token and login requests.
	 */
	private static final String AUTH_URL = "http://api.example/clientsvr.php?type=0";

	protected NgjApplication mMyApplication;
	protected CmdDataService.CmdDataBinder mCmdDataServiceBinder;
	protected DBdataUser mUserBaseInfo;
	protected DBdataSetting mUserSettingInfo;
	protected CmdRespMetadata_tokeninfo mTokenInfo;
	protected CmdRespMetadata_userinfo mUserInfo;

	/**
	 * Taken from bindService's return value; onDestroy and stopCmdDataService both check and reset
	 * it, so between them the service is unbound at most once.
	 */
	private boolean mIsBound = false;
	private BaseHandler mBaseHandler;
	private CmdA_GetToken mCmdGetToken;
	private CmdA_UpdateToken mCmdUpdateToken;
	private CmdA_Login mCmdLogin;

	//认证过程参数
	private boolean mAuthRunning = false;
	/**
	 * Computed in procAuth and read later by onTokenReady when the token arrives, so the login
	 * step uses the arguments of the most recent procAuth call.
	 */
	private boolean mAuthNeedLogin;
	private String mAuthLoginid;
	private String mAuthLoginpwd;
	private ProgressDialog mAuthWaiting;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assigned before readBaseUserdata and the subclass callback because both read the
			// binder; readBaseUserdata returns early while it is null.
			mCmdDataServiceBinder = (CmdDataService.CmdDataBinder) service;
			readBaseUserdata();
			onCmdDataServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mCmdDataServiceBinder = null;
		}
	};

	/** 服务已连接，页面在此加载数据 */
	public abstract void onCmdDataServiceConnected();

	/**
	 * procAuth finished. _procSteps: 1 token step, 2 login step; _errorCode is 0 on success.
	 */
	public abstract void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApplication = (NgjApplication) getApplication();
		mMyApplication.addActivity(this);

		mBaseHandler = new BaseHandler(this);
		mCmdGetToken = new CmdA_GetToken();
		// The same seqid range is set on all three auth commands; procAuthResp tells their
		// responses apart through each command's checkMsgCmdResp.
		mCmdGetToken.setSeqidRange(1, 65536);
		mCmdGetToken.setRespdataObj(new CmdRespA_GetToken());
		mCmdUpdateToken = new CmdA_UpdateToken();
		mCmdUpdateToken.setSeqidRange(1, 65536);
		mCmdUpdateToken.setRespdataObj(new CmdRespA_UpdateToken());
		mCmdLogin = new CmdA_Login();
		mCmdLogin.setSeqidRange(1, 65536);
		mCmdLogin.setRespdataObj(new CmdRespA_Login());

		Intent intent = new Intent(this, CmdDataService.class);
		// The service is started as well as bound, so it keeps running after this activity
		// unbinds; stopCmdDataService is what stops it.
		startService(intent);
		mIsBound = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		//丢弃未返回的认证命令
		mCmdGetToken.setCancelStatus();
		mCmdUpdateToken.setCancelStatus();
		mCmdLogin.setCancelStatus();
		// Cleared together with the dialog so no later code treats an auth as still running for a
		// destroyed screen.
		mAuthRunning = false;
		dismissAuthWaiting();
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		mMyApplication.removeActivity(this);
		super.onDestroy();
	}

	/** 停止数据服务(退出程序时) */
	protected void stopCmdDataService() {
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		stopService(new Intent(this, CmdDataService.class));
	}

	protected boolean isLogin() {
		// False before the service connects; needs the bound binder, the service's login flag and
		// a non-null user info all at once.
		return mCmdDataServiceBinder != null && mCmdDataServiceBinder.getIsLogin() && mCmdDataServiceBinder.getUserInfo() != null;
	}

	/** 从服务重新读取用户数据; does nothing while the service is not bound. */
	protected void readBaseUserdata() {
		if (mCmdDataServiceBinder == null)
			return;
		mUserBaseInfo = mCmdDataServiceBinder.getUserBaseInfo();
		mUserSettingInfo = mCmdDataServiceBinder.getUserSettingInfo();
		mTokenInfo = mCmdDataServiceBinder.getTokenInfo();
		// With no token held, a placeholder object is used so subclasses can read mTokenInfo.uid,
		// sid and secretkey without a null check.
		if (mTokenInfo == null) {
			mTokenInfo = new CmdRespMetadata_tokeninfo();
			mTokenInfo.uid = "";
			mTokenInfo.sid = "";
			mTokenInfo.secretkey = "";
		}
		mUserInfo = mCmdDataServiceBinder.getUserInfo();
	}

	/**
	 * True for the session errors the base handles (the caller just stops): 3 and 19 re-run the
	 * auth in the background with the stored login; 21 and 23 clear the login.
	 */
	protected boolean isNeedProcAuth(int _respcode) {
		switch (_respcode) {
		case Cmd_Constant.CMD_ERROR_SSOAUTH:
		case Cmd_Constant.CMD_ERROR_SK:
			// Skipped while an auth is running, so repeated errors start at most one re-auth; the
			// token is forced new, no dialog is shown, and login is requested only if currently
			// logged in, using the stored loginid and password.
			if (!mAuthRunning && mCmdDataServiceBinder != null) {
				procAuth(isLogin(), mUserBaseInfo.loginid, mUserBaseInfo.loginpwd, false, false, true);
			}
			return true;
		case Cmd_Constant.CMD_ERROR_HAVELOGIN:
		case Cmd_Constant.CMD_ERROR_NOTLOGIN:
			if (mCmdDataServiceBinder != null) {
				// Local copies are re-read after initLoginData so they match the service's state.
				mCmdDataServiceBinder.initLoginData();
				readBaseUserdata();
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Step 1 gets a token (get_token when none is held or _forceNewToken, else update_token), step 2
	 * logs in when _needLogin and a real loginid is given. Ends with onProcAuthComplete.
	 * _showWaiting shows a progress dialog meanwhile; _userLogin marks a login the user typed (both
	 * kinds are saved the same way on success).
	 */
	protected void procAuth(boolean _needLogin, String _loginid, String _loginpwd, boolean _showWaiting, boolean _userLogin, boolean _forceNewToken) {
		if (mCmdDataServiceBinder == null)
			return;
		mAuthRunning = true;
		// Login is skipped for an empty loginid or the "_guest_" id; e.g. procAuth(true,
		// "_guest_", ...) only fetches a token and ends with onProcAuthComplete(true, 1, 0).
		mAuthNeedLogin = _needLogin && !TextUtils.isEmpty(_loginid) && !"_guest_".equals(_loginid);
		mAuthLoginid = _loginid;
		mAuthLoginpwd = _loginpwd;
		// An open dialog is reused rather than stacked; the last argument false makes it not
		// cancelable by the user.
		if (_showWaiting && mAuthWaiting == null) {
			mAuthWaiting = ProgressDialog.show(this, null, "正在登录，请稍候……", true, false);
		}

		CmdRespMetadata_tokeninfo token = mCmdDataServiceBinder.getTokenInfo();
		// A missing token or empty uid means no usable token; otherwise update_token is sent
		// encrypted with the held uid, sid and secretkey.
		if (_forceNewToken || token == null || TextUtils.isEmpty(token.uid)) {
			sendGetToken();
		} else {
			mCmdUpdateToken.setCmdRequestUrl(AUTH_URL);
			mCmdUpdateToken.setCrypto(token.uid, token.sid, true, token.secretkey, false, "");
			sendAuthCmd(mCmdUpdateToken.makeCmdRequestMessage(mBaseHandler, token.uid, token.sid));
		}
	}

	private void sendGetToken() {
		//还没有密钥，明文请求
		mCmdGetToken.setCmdRequestUrl(AUTH_URL);
		mCmdGetToken.setCrypto("", "", false, "", false, "");
		sendAuthCmd(mCmdGetToken.makeCmdRequestMessage(mBaseHandler));
	}

	/**
	 * When the service is not bound the message is dropped, and no onProcAuthComplete follows for
	 * this run.
	 */
	private void sendAuthCmd(Message _msg) {
		if (mCmdDataServiceBinder != null) {
			mCmdDataServiceBinder.sendCmdRequest(_msg);
		}
	}

	/** 保存token(服务和当前用户记录), then go on to the login step or finish. */
	private void onTokenReady(CmdRespMetadata_tokeninfo _token) {
		// The token is stored in the service and copied into the current user record before login
		// is sent; readBaseUserdata then refreshes mTokenInfo for later subclass requests.
		mCmdDataServiceBinder.setTokenInfo(_token);
		DBdataUser user = mCmdDataServiceBinder.getUserBaseInfo();
		user.uid = _token.uid;
		user.sid = _token.sid;
		user.secretkey = _token.secretkey;
		mCmdDataServiceBinder.saveUserBaseInfo(user);
		readBaseUserdata();

		if (mAuthNeedLogin) {
			mCmdLogin.setCmdRequestUrl(AUTH_URL);
			mCmdLogin.setUserid(mAuthLoginid);
			// Encrypted with the token just received rather than with mTokenInfo.
			mCmdLogin.setCrypto(_token.uid, _token.sid, true, _token.secretkey, false, "");
			sendAuthCmd(mCmdLogin.makeCmdRequestMessage(mBaseHandler, mAuthLoginid, mAuthLoginpwd, ""));
		} else {
			finishAuth(true, 1, 0);
		}
	}

	private void finishAuth(boolean _isSucess, int _procSteps, int _errorCode) {
		// Flag and dialog are cleared before the callback, so a callback that calls isNeedProcAuth
		// or procAuth again starts from a clean state.
		mAuthRunning = false;
		dismissAuthWaiting();
		onProcAuthComplete(_isSucess, _procSteps, _errorCode);
	}

	private void dismissAuthWaiting() {
		if (mAuthWaiting != null) {
			mAuthWaiting.dismiss();
			mAuthWaiting = null;
		}
	}

	/** 登录(或注册)成功: keep the user info and save this user as the default, logged-in user. */
	protected void saveLoginRespSucess(CmdRespA_Login _resp, String _loginid, String _loginpwd) {
		if (mCmdDataServiceBinder == null)
			return;
		// Token is read before the user record changes so the saved record carries the keys of
		// this session.
		CmdRespMetadata_tokeninfo token = mCmdDataServiceBinder.getTokenInfo();
		mCmdDataServiceBinder.setUserInfo(_resp.userinfo);
		mCmdDataServiceBinder.setIsLogin(true);
		mCmdDataServiceBinder.setIsLogout(false);

		//同一帐号沿用原记录(_id, createtime)
		DBdataUser user = mCmdDataServiceBinder.getUserBaseInfo();
		// Assumes the stored record's loginid is non-null.
		if (!user.loginid.equals(_loginid))
			user = new DBdataUser();
		if (_resp.userinfo != null) {
			user.userid = _resp.userinfo.userid;
			user.username = _resp.userinfo.nickname;
		}
		user.loginid = _loginid;
		user.loginpwd = _loginpwd;
		if (token != null) {
			user.uid = token.uid;
			user.sid = token.sid;
			user.secretkey = token.secretkey;
		}
		user.defflag = 1;
		user.islogout = 0;
		user.lastlogintime = System.currentTimeMillis();
		mCmdDataServiceBinder.saveUserBaseInfo(user);
		readBaseUserdata();
	}

	private void procAuthResp(MsgCmdNetdataResp _resp) {
		if (mCmdGetToken.checkMsgCmdResp(_resp)) {
			int code = mCmdGetToken.parserResponse(_resp.bytedata);
			CmdRespA_GetToken data = mCmdGetToken.getRespdataObj();
			MyLoger.d("respdata", data.toString());
			// A success code without tokeninfo becomes CMD_ERROR_CLIENTVER, so step 1 fails
			// instead of onTokenReady receiving null.
			if (code == 0 && data.tokeninfo == null) {
				code = Cmd_Constant.CMD_ERROR_CLIENTVER;
			}
			if (code == 0) {
				mCmdDataServiceBinder.setUpinfo(data.upinfo);
				mCmdDataServiceBinder.setCfgInfo(data.cfginfo);
				onTokenReady(data.tokeninfo);
			} else {
				finishAuth(false, 1, code);
			}
		} else if (mCmdUpdateToken.checkMsgCmdResp(_resp)) {
			int code = mCmdUpdateToken.parserResponse(_resp.bytedata);
			MyLoger.d("respdata", mCmdUpdateToken.getRespdataObj().toString());
			if (code == 0) {
				onTokenReady(mCmdUpdateToken.getRespdataObj().tokeninfo);
			} else {
				//更新失败，重新获取token
				sendGetToken();
			}
		} else if (mCmdLogin.checkMsgCmdResp(_resp)) {
			int code = mCmdLogin.parserResponse(_resp.bytedata);
			MyLoger.d("respdata", mCmdLogin.getRespdataObj().toString());
			if (code == 0) {
				saveLoginRespSucess(mCmdLogin.getRespdataObj(), mAuthLoginid, mAuthLoginpwd);
				finishAuth(true, 2, 0);
			} else {
				// A login failure clears the service's login flag, so isLogin turns false.
				mCmdDataServiceBinder.setIsLogin(false);
				finishAuth(false, 2, code);
			}
		}
	}

	private void OnMessageHandler(Message _msg) {
		// Only message 32770 carries command responses; they are ignored once the binder is gone,
		// since procAuthResp writes to it.
		if (_msg.what == 32770 && mCmdDataServiceBinder != null) {
			procAuthResp((MsgCmdNetdataResp) _msg.obj);
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class BaseHandler extends Handler {
		WeakReference<BaseActivity> mActivity;

		public BaseHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.OnMessageHandler(msg);
			}
		}
	}
}
