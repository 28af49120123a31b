/*
 * Drives the user centre screen: once the data service binding is connected it builds the
 * order-count and logout commands, fills in the menu rows, shows the user's nickname and photo,
 * and asks the server for order counts. Setup must run in order: commands and the message handler
 * are created before the page is filled, because showMyContens immediately sends the order request
 * through them. Network replies arrive on UserCentreActivityHandler and are handed to
 * OnMessageHandler, which offers each reply first to the logout handler and then to the order
 * handler. onActivityResult refreshes the name, photo and counts after the user info or login
 * screens return.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdA_Logout;
import com.rennenex.ngj.cmd.CmdF_GetOrderldata;
import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderldata;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class UserCentreActivity  extends BaseActivity implements View.OnClickListener{
	private static String tag="UserCentreActivity";
	
	/**
	 * Set from the user info screen's result in onActivityResult and copied into the result intent
	 * by SelectedAndGoBack, so the screen that opened this one can learn that the photo changed.
	 */
	private boolean isPicChanged;
	private boolean isNickNameChanged;//保存的昵称是否改变
	/**
	 * Request code for the user info screen; onActivityResult compares against it to decide
	 * whether to refresh the nickname and photo.
	 */
	private int flagUserInfo=100;//标记切换到UserInfoActivity页面
	/**
	 * Request code for the login screen; a non-zero result for it makes onActivityResult rerun
	 * showMyContens.
	 */
	private int flagLogin=200;//标记切换到LoginActivity页面
	/**
	 * Built once in createCmdList and reused for every order-count request; replies are parsed
	 * into its attached response object.
	 */
	private CmdF_GetOrderldata mCmdGetOrderldata;
	private CmdA_Logout mCmdLogout;
	
	
	/**
	 * Read from the launching intent in getOutMyBundle and passed on unchanged to the login
	 * screen; stays null when the extra is absent.
	 */
	private String userCityName;
	private String userCityId;
	private RelativeLayout navBtnLeft;
	/**
	 * Made visible when a request is sent and hidden again when the matching reply has been
	 * handled.
	 */
	private ViewGroup layWaiting;
	private TextView tvUserName;
	private TextView tvWaitPayNo;
	private TextView tvWaitConfirmNo;
	private TextView tvWaitPayEvaluate;
	private MyImageView imgUserPhoto;
	private ViewGroup layOrderManage;
	private ViewGroup layUserInfo;
	private ViewGroup layMsgCentre;
	private ViewGroup layTiannengMall;
	private ViewGroup layShareOut;
	private ViewGroup layFeedBack;
	private ViewGroup layAboutUs;
	private ViewGroup layLogout;
	
	private ImgLoader mImgLoader;
	private ImgCacheManage mImgCacheManage;
	private UserCentreActivityHandler mMsgHandler;
	
	/**
	 * Holds the activity only weakly, so a queued reply does not keep a finished activity in
	 * memory; once the activity has been collected, messages are dropped.
	 */
	static class UserCentreActivityHandler extends Handler {
        //对象的定义  
        WeakReference<UserCentreActivity> mActivity;  

        public UserCentreActivityHandler(UserCentreActivity activity)   
        {  
            mActivity = new WeakReference<UserCentreActivity>(activity); 
        }
        //利用handler重写消息处理的方法  
        @Override 
        public void handleMessage(Message msg)   
        {  
            if(mActivity != null && mActivity.get() != null){
            	mActivity.get().OnMessageHandler(msg);
            }
        }  
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_centre);//设置主画面容器
	}

	/**
	 * Everything that reads the binder, the token or mUserBaseInfo waits for this callback;
	 * createCmdList must come before LoadData because showMyContens sends the order request using
	 * the command and handler it creates.
	 */
	@Override
	public void onCmdDataServiceConnected()
	{
		readUserConfigdata();
		createCmdList();
		LoadData();
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,int _errorCode)
	{
	}
	
	private void readUserConfigdata()
	{
	}
	
	private void createCmdList()
	{
		MyLoger.i("cmddata", "Create cmd list !");
		
		// The handler must exist before any request is built, since it is passed to
		// makeCmdRequestMessage as the reply target.
		mMsgHandler = new UserCentreActivityHandler(this);
		
		//创建获取订单数据命令
		mCmdGetOrderldata = new CmdF_GetOrderldata(); // ******创建命令对象
		// Both commands are given the same sequence id range, 0x10001 to 0x1ffff, which is 65537
		// to 131071.
		mCmdGetOrderldata.setSeqidRange(0x10001, 0x1ffff); // ******设置命令的唯一流水号范围
		mCmdGetOrderldata.setRespdataObj(new CmdRespF_GetOrderldata()); // ******创建命令对象的回执数据对象
		// The login id is taken from mUserBaseInfo at creation time; a later login does not update
		// it, because the commands are only built here.
		mCmdGetOrderldata.setUserid(mUserBaseInfo.loginid);
		
		//创建注销命令
		mCmdLogout = new CmdA_Logout(); // ******创建命令对象
		mCmdLogout.setSeqidRange(0x10001, 0x1ffff); // ******设置命令的唯一流水号范围
		mCmdLogout.setRespdataObj(new CmdResp_Common()); // ******创建命令对象的回执数据对象
		mCmdLogout.setUserid(mUserBaseInfo.loginid);
		
		// 初始化用户图片显示控件
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}
	
	/**
	 * Order matters: showMyContens writes to views that initPageElements looks up, and the city
	 * extras must be read before the login screen can be launched.
	 */
	private void LoadData() 
	{
    	getOutMyBundle();
    	initPageElements();
    	showMyContens();
	}
	
	private void getOutMyBundle()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			userCityName = intent.getStringExtra("userCityName");
			userCityId = intent.getStringExtra("userCityId");
		}
	}
	
	//初始化界面元素
	private void initPageElements()
	{
		//返回按钮
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		// Every row registers this activity as its listener, and onClick tells them apart by
		// comparing object identity.
		navBtnLeft.setOnClickListener(this);
		((TextView)findViewById(R.id.txtBtnLeft)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.navBtnRight)).setVisibility(View.INVISIBLE);
		
		//标题
		((TextView)findViewById(R.id.navTitle)).setText(getResources().getString(R.string.user_centre));
		
		//用户名和头像
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		imgUserPhoto = (MyImageView)findViewById(R.id.imgUserPhoto);
		
		//待付款，待确认和待评价
		tvWaitPayNo = (TextView)findViewById(R.id.tvWaitPayNo);
		tvWaitConfirmNo = (TextView)findViewById(R.id.tvWaitConfirmNo);
		tvWaitPayEvaluate = (TextView)findViewById(R.id.tvWaitPayEvaluate);
		
		//等待框
		layWaiting = (ViewGroup)findViewById(R.id.layWaiting);
		
		//订单管理
		layOrderManage = (ViewGroup)findViewById(R.id.layOrderManage);
		layOrderManage.setOnClickListener(this);
		// Each row uses the same child ids, so the icon and label lookups are scoped to the row's
		// own group rather than the whole page.
		ImageView imgRowIconLeft = (ImageView)layOrderManage.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_ddgl));
		TextView tvRowName = (TextView)layOrderManage.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.order_manage));
		
		//用户信息
		layUserInfo = (ViewGroup)findViewById(R.id.layUserInfo);
		layUserInfo.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layUserInfo.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_yhxx));
		tvRowName = (TextView)layUserInfo.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.user_info));
		
		//消息中心
		layMsgCentre = (ViewGroup)findViewById(R.id.layMsgCentre);
		layMsgCentre.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layMsgCentre.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_xxzx));
		tvRowName = (TextView)layMsgCentre.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.msg_centre));
		
		//天能商城
		layTiannengMall = (ViewGroup)findViewById(R.id.layTiannengMall);
		layTiannengMall.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layTiannengMall.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_tnsc));
		tvRowName = (TextView)layTiannengMall.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.tianneng_mall));
		
		//推荐好友
		layShareOut = (ViewGroup)findViewById(R.id.layShareOut);
		layShareOut.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layShareOut.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_tjhy));
		tvRowName = (TextView)layShareOut.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.share_out));
		
		//意见反馈
		layFeedBack = (ViewGroup)findViewById(R.id.layFeedBack);
		layFeedBack.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layFeedBack.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_yjfk));
		tvRowName = (TextView)layFeedBack.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.feed_back));
		
		//关于我们
		layAboutUs = (ViewGroup)findViewById(R.id.layAboutUs);
		layAboutUs.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layAboutUs.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_gywm));
		tvRowName = (TextView)layAboutUs.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.about_us));
		
		//注销
		layLogout = (ViewGroup)findViewById(R.id.layLogout);
		layLogout.setOnClickListener(this);
		imgRowIconLeft = (ImageView)layLogout.findViewById(R.id.imgRowIconLeft);
		imgRowIconLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_grzx_zx));
		tvRowName = (TextView)layLogout.findViewById(R.id.tvRowName);
		tvRowName.setText(getResources().getString(R.string.logout));
		// The logout row is styled differently from the others: orange text and no right-hand
		// icon.
		tvRowName.setTextColor(getResources().getColor(R.color.orange_font));
		ImageView imgRowIconRight = (ImageView)layLogout.findViewById(R.id.imgRowIconRight);
		imgRowIconRight.setVisibility(View.INVISIBLE);
	}
	
	private void showMyContens()
	{
		// When the user is not logged in, only the "not logged in" label is set; the photo and the
		// order counts are left as they are and no request is sent.
		if(isLogin())
		{
			tvUserName.setText(mCmdDataServiceBinder.getUserInfo().nickname);
			// The default picture is set first, and the loader is only started when the user info
			// has a non-empty photo value.
			imgUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_280_280));
			if(!TextUtils.isEmpty(mCmdDataServiceBinder.getUserInfo().userphoto))
			{
				imgUserPhoto.procImgLoader(mCmdDataServiceBinder,mImgLoader, mImgCacheManage, mCmdDataServiceBinder.getUserInfo().userphoto,1.0);
			}
			
			//请求网络获取订单数据
			procCmdGetOrderldataLoad();
		}
		else
		{
			tvUserName.setText(getResources().getString(R.string.not_login));
		}
	}
	
	@Override
	public void onClick(View _view) {
		// A view matching none of the rows is ignored.
		if(_view == navBtnLeft)//返回按钮
		{
			onNavBtnLeftClicked();
		}
		else if(_view ==  layOrderManage)//订单管理
		{
			onlayOrderManageClicked();
		}
		else if(_view ==  layUserInfo)//用户信息
		{
			onlayUserInfoClicked();
		}
		else if(_view ==  layMsgCentre)//消息中心
		{
			onlayMsgCentreClicked();
		}
		else if(_view ==  layTiannengMall)//天能商城
		{
			onlayTiannengMallClicked();
		}
		else if(_view ==  layShareOut)//推荐好友
		{
			onlayShareOutClicked();
		}
		else if(_view ==  layFeedBack)//意见反馈
		{
			onlayFeedBackClicked();
		}
		else if(_view ==  layAboutUs)//关于我们
		{
			onlayAboutUsClicked();
		}
		else if(_view ==  layLogout)//注销
		{
			onlayLogoutClicked();
		}
	}
	
	//本页面上“返回”按钮事件
	private void onNavBtnLeftClicked()
	{
		finish();
	}
	
	//订单管理
	private void onlayOrderManageClicked()
	{
		MyLoger.v(tag, ">>>onlayOrderManageClicked");
		// Without a login, the user is sent to the login screen for result; a successful return
		// reruns showMyContens.
		if(isLogin())
		{
			Intent intent = new Intent();
			intent.setClass(UserCentreActivity.this, OrderListActivity.class);
			startActivity(intent);
		}
		else
		{
			showLoginActivity();
		}
	}
	
	//用户信息
	private void onlayUserInfoClicked()
	{
		if(isLogin())
		{
			Intent intent = new Intent();
			intent.setClass(UserCentreActivity.this, UserInfoActivity.class);
			// Started for result so that onActivityResult can pick up nickname and photo changes.
			startActivityForResult(intent,flagUserInfo);
		}
		else
		{
			showLoginActivity();
		}
	}
	
	//消息中心
	private void onlayMsgCentreClicked()
	{
		if(isLogin())
		{
			Intent intent = new Intent();
			intent.setClass(UserCentreActivity.this, MessageListActivity.class);
			startActivity(intent);	
		}
		else
		{
			showLoginActivity();
		}
	}
	
	//天能商城
	private void onlayTiannengMallClicked()
	{
		// The mall row does nothing when the binder, its config or the shop URL is missing or
		// empty.
		if(mCmdDataServiceBinder != null && mCmdDataServiceBinder.getCfgInfo() != null)
		{
			String eshopurl = mCmdDataServiceBinder.getCfgInfo().eshopurl;
			if(!TextUtils.isEmpty(eshopurl))
			{
				Intent intent = new Intent();
				intent.setClass(UserCentreActivity.this, MyWebView.class);
				intent.putExtra("url", eshopurl);
				intent.putExtra("title", "天能商城");
				startActivity(intent);
			}
		}
	}
	
	//推荐好友
	private void onlayShareOutClicked()
	{
		Intent intent = new Intent();
		intent.setClass(UserCentreActivity.this, ShareActivity.class);
		startActivity(intent);
	}
	
	//意见反馈
	private void onlayFeedBackClicked()
	{
		Intent intent = new Intent();
		intent.setClass(UserCentreActivity.this, FeedBackActivity.class);
		startActivity(intent);
	}
	
	//关于我们
	private void onlayAboutUsClicked()
	{
		Intent intent = new Intent();
		intent.setClass(UserCentreActivity.this, AboutUsActivity.class);
		startActivity(intent);
	}
	
	//注销
	private void onlayLogoutClicked()
	{
		MyLoger.v(tag, ">>>onlayLogoutClicked");
		// No login check here; the request is only sent when the binder is non-null.
		procCmdLogoutLoad();
	}
	
	//跳到登录页面
	private void showLoginActivity()
	{
		//启动登录界面
		Intent intent = new Intent();
		intent.setClass(UserCentreActivity.this, LoginActivity.class);
		intent.putExtra("userCityName", userCityName);
		intent.putExtra("userCityId", userCityId);
		// Forwards the city extras received by this screen so the login screen gets the same
		// values.
		startActivityForResult(intent,flagLogin);
	}
	
	//设置返回结果并关闭本页面
	private void SelectedAndGoBack()
	{
		// The launching intent is reused as the result, with isPicChanged added, and the result
		// code is 1.
		Intent intent;
		intent = getIntent();
		intent.putExtra("isPicChanged", isPicChanged);
		setResult(1, intent); // 设置结果，并进行传送  
		finish();//结束本activity
	}
	
	/* 创建获取订单数据请求，并提交到服务程序
	*/ 
	private void procCmdGetOrderldataLoad()
	{
		// With no binder, nothing is sent and the waiting box stays hidden.
		if(mCmdDataServiceBinder != null)
		{
			layWaiting.setVisibility(View.VISIBLE);
			
			//设置请求Url
			mCmdGetOrderldata.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			// ******创建请求RequestID值信息
			mCmdGetOrderldata.setCrypto(mTokenInfo.uid, // ******设置用户名
					mTokenInfo.sid, // ******设置token口令
					true,// ******是否加密RequestID值
					mTokenInfo.secretkey, // ******动态密钥
					true, // ******是否加密ContentData值
					"CONTENT_DATA_KEY"); // ******内容数据密钥
			
			// ******生成发送消息对象
			Message cmdMsg = mCmdGetOrderldata.makeCmdRequestMessage(mMsgHandler, null, null,
					mCmdDataServiceBinder.getUserInfo().userid); // 消息初始化
			
			// ******提交发送消息到服务程序
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			
			MyLoger.i("cmddata", mCmdGetOrderldata.toRequestString());
		}
	}
	
	/* 处理请求返回结果
	*/
	private boolean procCmdGetOrderldataResp(MsgCmdNetdataResp _msgCmdNetdataResp)
	{
		// checkMsgCmdResp decides whether the reply belongs to this command; returning false lets
		// OnMessageHandler offer it elsewhere, and true means the reply was consumed.
		if (mCmdGetOrderldata.checkMsgCmdResp(_msgCmdNetdataResp))
		{
			// ******从接受到的消息对象解析命令回执数据对象
			mCmdGetOrderldata.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetOrderldata.getRespdataObj().toString());
			
			// When authorisation is needed this hides the waiting box and returns false. The caller
			// then treats the message as unhandled.
			if (isNeedProcAuth(((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).respcode))
			{
				layWaiting.setVisibility(View.GONE);
				return false;
			}
			else if (((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).respcode == 0)
			{
				MyLoger.v(tag, ">>>>获取订单数据成功");
				// For example, a reply with respcode 0 and waitpayno 2 makes this label read "2".
				tvWaitPayNo.setText(String.valueOf(((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).waitpayno));
				tvWaitConfirmNo.setText(String.valueOf(((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).waitconfirmno));
				tvWaitPayEvaluate.setText(String.valueOf(((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).waitcommentno));
				
			}
			else
			{
				// Codes 3 and 19 are passed over silently; any other non-zero code shows a dialog
				// built from parseErrorCodeCommon.
				if((((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).respcode != 3)
					&&(((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).respcode != 19))
				{
					DialogUtil.showDialog(
							UserCentreActivity.this,
							"获取订单数据失败, "
									+ MyCommanFunc.parseErrorCodeCommon(((CmdRespF_GetOrderldata) mCmdGetOrderldata.getRespdataObj()).respcode), false);
				}
			}
			// Reached after both the success branch and the error branch, so the waiting box is
			// always hidden once a matching reply has been handled, except in the authorisation
			// case above.
			layWaiting.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	/* 创建用户注销请求，并提交到服务程序
	*/ 
	private void procCmdLogoutLoad()
	{
		if(mCmdDataServiceBinder != null)
		{
			layWaiting.setVisibility(View.VISIBLE);
			
			mCmdLogout.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
			mCmdLogout.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CONTENT_DATA_KEY");
			// Unlike the order request, this message is built with empty strings and no user id
			// argument.
			Message cmdMsg = mCmdLogout.makeCmdRequestMessage(mMsgHandler, "", "");
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdLogout.toRequestString());
		}
	}
	
	/* 处理请求返回结果
	*/
	private boolean procCmdLogoutResp(MsgCmdNetdataResp _msgCmdNetdataResp)
	{
		if (mCmdLogout.checkMsgCmdResp(_msgCmdNetdataResp))
		{
			mCmdLogout.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdLogout.getRespdataObj().toString());
			// The toast is shown and false is returned, so OnMessageHandler then offers the same
			// reply to procCmdGetOrderldataResp.
			if (isNeedProcAuth(((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode))
			{
				Toast.makeText(UserCentreActivity.this, "注销失败！", Toast.LENGTH_LONG).show();
				layWaiting.setVisibility(View.GONE);
				return false;
			}
			else if (((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode == 0)
			{
				Toast.makeText(this, "注销成功！", Toast.LENGTH_SHORT).show();
				// The binder's login data is cleared and it is marked as logged out before the
				// settings are changed, so the saved settings and the binder agree.
				mCmdDataServiceBinder.initLoginData();
				mCmdDataServiceBinder.setIsLogout(true);
				// Turning off auto login and the remembered password, then saving the settings,
				// stops the next start from logging back in.
				mUserSettingInfo.autologin = 0;
				mUserSettingInfo.rempwd = 0;
				mCmdDataServiceBinder.saveUserSettingInfo(mUserSettingInfo);
				readBaseUserdata();
				// Runs last, after the local user data has been reloaded, because it finishes the
				// activity.
				SelectedAndGoBack();
				
			}
			else
			{
				if((((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode != 3)
					&&(((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode != 19))
				{
					DialogUtil.showDialog(
							UserCentreActivity.this,
							"注销失败, "
									+ MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common) mCmdLogout.getRespdataObj()).respcode), false);
				}
			}
			layWaiting.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	private void OnMessageHandler(Message _msg) {
		// Only this what value is treated as a command reply, and its obj is cast to
		// MsgCmdNetdataResp without a type check; every other message is ignored.
		if (_msg.what == 32770) { // 接收到命令数据返回的消息
			// ******获取消息对象里的对应数据对象
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;// ******数据解包
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			
			// ******调用各个处理方法
			if (procCmdLogoutResp(msgCmdNetdataResp))
				return;
			if (procCmdGetOrderldataResp(msgCmdNetdataResp))
				return;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        MyLoger.v(tag, "onActivityResult>>>>>>");
        if (requestCode == flagUserInfo) {
            // Any non-zero result counts as a change, and the result intent is then read directly,
            // so it must not be null.
            if (resultCode != 0) {
                isNickNameChanged = intent.getBooleanExtra("isNickNameChanged",false);
                if(isNickNameChanged)
                {
                	if(mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserInfo() != null)
                	{
                		readBaseUserdata();
                		tvUserName.setText(mCmdDataServiceBinder.getUserInfo().nickname);
                	}
                }
                
                // Stored in the field so that a later SelectedAndGoBack reports it.
                isPicChanged = intent.getBooleanExtra("isPicChanged",false);
                if(isPicChanged)
                {
                	if(mCmdDataServiceBinder != null)
                	{
                		mUserInfo = mCmdDataServiceBinder.getUserInfo();
                		if(isPicChanged && mUserInfo != null && !TextUtils.isEmpty(mUserInfo.userphoto))
                		{
                			// The image cache is cleared before showMyContens runs again so the
                			// new photo is fetched; that call also sends a fresh order-count
                			// request.
                			mImgCacheManage.clearImageCache();
                    		showMyContens();
                		}
                	}
                }
            }
        }
        
        if (requestCode == flagLogin)
        {
        	if(resultCode != 0)
        	{
        		// A non-zero return from login reruns showMyContens, which fills in the name and
        		// photo and requests the order counts.
        		showMyContens();
        	}
        }
	}
}
