/*
 * Login screen: once the data service connects, it reads an optional city and a prefilled account
 * from the intent, then wires the navigation bar and buttons. Login checks that both fields are
 * non-empty, then calls procAuth with the typed credentials. The outcome arrives in
 * onProcAuthComplete, which on success saves the city and login preferences, reloads user data and
 * finishes with result code 1. On failure it shows a dialog. A registration started from here that
 * returns isOk 1 takes the same success path.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity  implements View.OnClickListener
{
	private RelativeLayout navBtnLeft;
	
	private Button btnLogin;
	private Button btnRegister;
	private ImageButton btnForgetPwd;
	
	private EditText etUserName;
	private EditText etPassword;
	
	private String userCityName;
	private String userCityId;
	/**
	 * When non-empty, it is prefilled into the user name field.
	 */
	private String getLoginid;//外界传进来的账号id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_login);
	}

	@Override
	public void onCmdDataServiceConnected()
	{
		LoadData();
	}
	
	private void LoadData()
	{
		getOutMyBundle();
		initPageElements(); 
	}
	
	private void getOutMyBundle()
	{
        Intent mIntent = getIntent();
        if(mIntent != null)
        {
        	// Missing extras leave these null. TextUtils.isEmpty treats null as empty, so such
        	// values are skipped later.
        	userCityName = mIntent.getStringExtra("userCityName");
        	userCityId = mIntent.getStringExtra("userCityId");
        	getLoginid = mIntent.getStringExtra("getLoginid");
        }
	}
	
	private void initPageElements()
	{
		this.navBtnLeft = (RelativeLayout)this.findViewById(R.id.navBtnLeft);
		this.navBtnLeft.setOnClickListener(this);
		ImageView imgBtnLeft = (ImageView)this.findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_gb);
		RelativeLayout navBtnRight = (RelativeLayout)this.findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);
		TextView navTitle = (TextView)this.findViewById(R.id.navTitle);
		String navTitleStr = this.getResources().getString(R.string.login_nav_title);
		navTitle.setText(navTitleStr);
		
		this.etUserName = (EditText)this.findViewById(R.id.etUserName);
		etUserName.setHintTextColor(getResources().getColor(R.color.gray_cc));
		if(!TextUtils.isEmpty(getLoginid))
		{
			etUserName.setText(getLoginid);
		}
		this.etPassword = (EditText)this.findViewById(R.id.etPassword);
		etPassword.setHintTextColor(getResources().getColor(R.color.gray_cc));
		
		this.btnLogin = (Button)this.findViewById(R.id.btnLogin);
		this.btnLogin.setOnClickListener(this);
		this.btnRegister = (Button)this.findViewById(R.id.btnRegister);
		this.btnRegister.setOnClickListener(this);
		
		this.btnForgetPwd = (ImageButton)this.findViewById(R.id.btnForgetPwd);
		this.btnForgetPwd.setOnClickListener(this);
	}

    @Override
    public void onClick(View v)
    {
    	// Matched by identity against the views stored in initPageElements. Clicks from any other
    	// view are ignored.
    	if(v ==  this.navBtnLeft)
    	{
    		onNavBtnLeftClicked();
    	}else if(v == this.btnLogin)
    	{
    		onBtnLoginClicked();
    	}else if(v == this.btnRegister)
    	{
    		onBtnRegisterClicked();
    	}else if(v == this.btnForgetPwd)
    	{
    		onBtnForgetPwdClicked();
    	}
    }
    
    private void onNavBtnLeftClicked()
    {
    	finish();
    }
    
    private void onBtnLoginClicked()
    {
    	if(checkInputData())
    	{
	    	doLogin();
    	}
    }
    
    private void onBtnRegisterClicked()
    {
    	Intent intent = new Intent();
    	intent.setClass(this, RegistAndResetpwdActivity.class);
    	// Request code 100 is what onActivityResult checks. The forgot-password page opens the
    	// same activity with pageFlag 1 and expects no result.
    	startActivityForResult(intent, 100);
    }
    
    private void onBtnForgetPwdClicked()
    {
    	Intent intent = new Intent();
    	intent.setClass(this, RegistAndResetpwdActivity.class);
    	intent.putExtra("pageFlag", 1);
    	startActivity(intent);
    }
    
    private void doLogin()
    {
    	// The raw field text is passed untrimmed.
    	procAuth(true, this.etUserName.getText().toString(), this.etPassword.getText().toString(), true, true, false);
    }
    
    private boolean checkInputData()
    {
    	boolean ret = false;
    	// The user name is checked first, so with both fields empty only the phone-number prompt
    	// appears. Length checks do not trim, so a field of spaces passes.
    	if(this.etUserName.getText().length() == 0)
    		DialogUtil.showDialog(this, "请输入您的手机号码！", false);
    	else if(this.etPassword.getText().length() == 0)
    		DialogUtil.showDialog(this, "请输入您的密码！", false);
    	else
    		ret = true;
    	return ret;
    }
    
    @Override
    public void onActivityResult(int requsetCode, int resultCode, Intent intent)
    {
        switch (requsetCode)
        {
        	case 100:
        	{
        		if (resultCode == 1)
        		{	
        			// A missing extra reads as 0 and is treated as unsuccessful.
        			int isOk = intent.getIntExtra("isOk", 0);
        			//注册成功即已登录: 读取新账号的数据, 与输入账号登录同样收尾
        			if(isOk == 1)
        			{
        				readBaseUserdata();
        				onProcAuthComplete(true, 0, 0);
        			}
        		}
        		break;
        	}
        }
    }
	
    @Override
    public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode)
    {
		if( _isSucess )
		{
			if(isLogin())
			{
				// Settings are saved only when both the binder and settings exist. The page
				// finishes either way.
				if(mCmdDataServiceBinder != null && mUserSettingInfo != null)
				{
					// Only non-empty values from the intent replace the stored current city.
					if(!TextUtils.isEmpty(userCityId))
						mUserSettingInfo.currcity_id = userCityId;
					if(!TextUtils.isEmpty(userCityName))
						mUserSettingInfo.currcity_name = userCityName;
					
					mUserSettingInfo.autologin = 1;
					mUserSettingInfo.rempwd = 1;
					
		        	 mCmdDataServiceBinder.saveUserSettingInfo(mUserSettingInfo);
		        	 readBaseUserdata();
				}
				finishMyPageWithAnimation();
			}
		}else
		{
    		DialogUtil.showDialog(this, "登陆失败:"+MyCommanFunc.parseErrorCodeCommon(_errorCode), false);
		}
    }
    
    private void finishMyPageWithAnimation()
    {
    	Intent intent = this.getIntent();
		// Result code 1 tells the caller that login finished.
		this.setResult(1, intent);
    	finish();
    }

	/**
	 * Responses are only logged here.
	 */
	private void OnMessageHandler(Message _msg)
	{
		switch (_msg.what)
		{
			case 32770:
			{
				MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
				MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
				break;
			}
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Keeps a weak reference so queued messages do not keep the activity alive. Messages are
     * dropped once it is collected.
     */
    static class LoginHandler extends Handler
	{
		WeakReference<LoginActivity> mActivity;

		public LoginHandler(LoginActivity activity)
		{
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if ((mActivity != null) && (mActivity.get() != null))
			{
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}
}
