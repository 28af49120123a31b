/*
 * Splash screen that decides where the app starts once the command data service connects. If
 * isLogin reports a login, it goes straight to the gesture lock screen. Otherwise it runs
 * procAuth, with auto-login on only when the saved user and settings data pass their checks and
 * autologin is 1. When auth completes, either way, it keeps the splash up until at least 3000 ms
 * after connection. It does this by sending a Cmd_OnTime command named "timer1" that replies after
 * the remaining delay. That reply, handled through StartHandler as message 32770, picks city
 * selection on the first app start and the gesture lock screen after that.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.Cmd_OnTime;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class StartActivity extends BaseActivity{
	
	private StartHandler mMsgHandler;
	private boolean mAutoLogin = false;
	/**
	 * Set when the service connects; the 3000 ms minimum splash time is measured from here.
	 */
	public long mStartRunTime = 0;
	private Cmd_OnTime mCmdOnTime;
	/**
	 * Sent as the timer command's userid and compared against the reply's userid to recognise it.
	 */
	private String mEnterMainTimerName="timer1";
	
	static class StartHandler extends Handler {
		WeakReference<StartActivity> mActivity;  
		
		public StartHandler(StartActivity activity) {
			mActivity = new WeakReference<StartActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(mActivity!=null && mActivity.get()!=null) {
				StartActivity theActivity = mActivity.get();
				theActivity.OnMessageHandler(msg);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.activity_start);
	}
	
	@Override
	public void onCmdDataServiceConnected() {
		mStartRunTime=System.currentTimeMillis();

		if(isLogin())
		{
			Intent intent=new Intent(StartActivity.this,GestureLockActivity.class);	
			startActivity(intent);
			finish();
		}
		else
		{
			readUserConfigdata();
			createCmdList();//创建命令
			procStart();
		}
		
	}
	
	private void readUserConfigdata() {
		
	}
	
	private void createCmdList()
	{
		mMsgHandler=new StartHandler(this);
		//启动计时器
		mCmdOnTime=new Cmd_OnTime();
		mCmdOnTime.setSeqidRange(65537, 131071);
		mCmdOnTime.setRespdataObj(new CmdResp_Common());
	}
	
	/**
	 * 启动流程
	 */
	private void procStart()
	{
		mAutoLogin=false;
		// Auto-login needs all three conditions; if any fails, procAuth runs with auto-login off.
		if( mUserBaseInfo.checkData() && mUserSettingInfo.checkData() && mUserSettingInfo.autologin==1)
		{//用户配置数据正常且设置了自动登录
			mAutoLogin=true;
		}
		
		// The outcome arrives through onProcAuthComplete.
		procAuth(mAutoLogin, mUserBaseInfo.loginid, mUserBaseInfo.loginpwd, false, false, false);
	}
	
	/**
	 * 进入主界面
	 */
	private void procEnterMainActivity()
	{
		// Example: 1200 ms after connection, sleepms is 1800 and a timer is sent; at 3500 ms it is
		// -500 and navigation happens at once; if mStartRunTime is 0, the full 3000 is used.
		long sleepms = 3000;
		if (mStartRunTime > 0) {
			sleepms -= System.currentTimeMillis() - mStartRunTime;
        }
		if (sleepms > 0) {// 如果启动时间小于3秒， 发个延时命令来改变界面
			procCmdOnTimeSend(mEnterMainTimerName, sleepms);
		}
		else
		{//进入主界面.
			
            // An empty city id or name sends the user to city selection first.
            if( TextUtils.isEmpty(mUserSettingInfo.currcity_id) || TextUtils.isEmpty(mUserSettingInfo.currcity_name))
            {//没有设置当前城市。
            	startActivity(new Intent(this, CommSelectCity.class));
            }
            else
            {//有设置当前，进入主界面。
            	startActivity(new Intent(this,MainActivity.class));
            }
            
            finish();
		}
	}

	private void procEnterGestureLockActivity()
	{
		long sleepms = 3000;
		if (mStartRunTime > 0) {
			sleepms -= System.currentTimeMillis() - mStartRunTime;
		}
		if (sleepms > 0) {// 如果启动时间小于3秒， 发个延时命令来改变界面
			procCmdOnTimeSend(mEnterMainTimerName, sleepms);
		}
		else
		{//进入手势锁界面.

			if( TextUtils.isEmpty(mUserSettingInfo.currcity_id) || TextUtils.isEmpty(mUserSettingInfo.currcity_name))
			{//没有设置当前城市。
				startActivity(new Intent(this, CommSelectCity.class));
			}
			else
			{//有设置当前城市，进入手势锁界面。
				startActivity(new Intent(this,GestureLockActivity.class));
			}

			finish();
		}
	}
	
	/**
	 * 发送onTime限时命令，限时若干毫秒后返回
	 * @param _timerName
	 * @param _sleepms
	 */
	private void procCmdOnTimeSend(String _timerName, long _sleepms)
	{
		if(mCmdDataServiceBinder != null) {
			//设置http命令请求相关属性
			mCmdOnTime.setUserid(_timerName);
			mCmdOnTime.setCmdRequestUrl("http://cmd-server.example/clientsvr.php?type=0");//地址可以使用字符串
			// The timer command is sent without crypto.
			mCmdOnTime.setCrypto("", "", false, "", false, "");//是否需要加密解密

			//构建并发送消息
			Message cmdMsg = mCmdOnTime.makeCmdRequestMessage(mMsgHandler, (int) _sleepms);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			//输出http命令请求测试信息
			MyLoger.i("cmddata", mCmdOnTime.toRequestString());
		}
	}
	
	private boolean procCmdOnTimeResp(MsgCmdNetdataResp _msgCmdNetdataResp)
	{
		boolean result = false;

		// Replies with another userid are still reported as handled but cause no navigation.
		if(mCmdOnTime.checkAyncMsgCmdResp(_msgCmdNetdataResp)) {
			if(_msgCmdNetdataResp.userid.equalsIgnoreCase(mEnterMainTimerName)) {//启动定时到，进入下一界面。

				// After the timer, the target depends on whether this is the first app start, not
				// on the saved city settings.
				if(CommonUtils.isFirstTimeStartApp(getApplicationContext()))//第一次进入的时候
				{
					startActivity(new Intent(this, CommSelectCity.class));
				}
				else
				{
					startActivity(new Intent(this, GestureLockActivity.class));
				}

				finish();
			}
			
			result = true;
		}
		
		return result;
	}
	
	
	private void OnMessageHandler(Message _msg) {
		switch( _msg.what ) {
		case 32770://命令返回事件
		{
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			//根据命令及返回结果处理
			if( procCmdOnTimeResp(msgCmdNetdataResp) ) {
			
			}
		}
		break;
		}
	}


	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
		// Both branches take the same path, so a failed auth does not stop startup.
		if(_isSucess) {
			procEnterGestureLockActivity();
		}
		else
		{//登录失败也继续.
			procEnterGestureLockActivity();
		}
	}
	
}
