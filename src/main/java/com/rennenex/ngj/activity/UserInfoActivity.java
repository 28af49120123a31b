/*
 * Shows the signed-in user's photo, nickname and sex, and opens child screens to change them, the
 * password, the gesture lock or the address list. Setup waits for the data service connection,
 * then builds the command object, the message handler and the image helpers before binding views
 * and filling them from the service's cached user info. A sex change is sent as a network command,
 * and the reply returns through the weak-referenced handler to update the cached info and label.
 * Photo and nickname changes come back through onActivityResult and are reported to the caller
 * when this screen closes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdD_SetUserinfo;
import com.rennenex.ngj.cmd.resp.CmdRespD_SetUserinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.MySelectOptionView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = "UserInfoActivity";

	/**
	 * Created in createCmdList; it must exist before a command is sent, because replies are posted
	 * to it.
	 */
	private UserInfoActivityHandler mMsgHandler = null;
	private CmdD_SetUserinfo mCmdSetUserinfo = null;
	/**
	 * Request codes that let onActivityResult tell the photo screen's result from the nickname
	 * screen's result.
	 */
	private int flagChangePhoto = 100;
	private int flagChangeNickName = 200;

	private RelativeLayout navBtnLeft;
	private ViewGroup layLoading;
	private ViewGroup layUserPhoto;
	private ViewGroup layNickName;
	private ViewGroup layUserSex;
	private ViewGroup layChangePwd;
	private ViewGroup layChangeFingerPwd;
	private ViewGroup layUserAddrList;

	private MyImageView imgUserPhoto;
	private TextView tvUserSex;
	private TextView tvNickName;

	private MySelectOptionView mySelectOptionView;
	private String[] arrOptions;
	private ImgLoader mImgLoader;
	private ImgCacheManage mImgCacheManage;

	/**
	 * These stay set after a child screen reports a change, so SelectedAndGoBack can pass them
	 * back to the caller even after several edits.
	 */
	private boolean isPicChanged;
	private boolean isNickNameChanged;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// Order matters: createCmdList creates the image loader and cache that showMyContens,
		// reached through LoadData, hands to the photo view.
		readUserConfigdata();
		createCmdList();
		LoadData();
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,
			int _errorCode) {
	}

	
	/*
	 * 配置信息
	 */
	private void readUserConfigdata() {
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new UserInfoActivityHandler(this);

		mCmdSetUserinfo = new CmdD_SetUserinfo();
		// Limits the sequence ids this command may use to 0x10001 through 0x1ffff.
		mCmdSetUserinfo.setSeqidRange(0x10001, 0x1ffff);
		mCmdSetUserinfo.setRespdataObj(new CmdRespD_SetUserinfo());
		mCmdSetUserinfo.setUserid(mUserBaseInfo.loginid);
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}

	private void LoadData() {
		getOutMyBundle();
		
		initPageElements();
		showMyContens();
	}

	private void getOutMyBundle() {
		getIntent();
	}

	private void initPageElements() {
		// 关于导航条
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
		TextView txtBtnLeft = (TextView) findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		RelativeLayout navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);

		TextView navTitle = (TextView) findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.user_info));

		layLoading = (ViewGroup) findViewById(R.id.layLoading);
		// 获取选项各组件
		layUserPhoto = (ViewGroup) findViewById(R.id.layUserPhoto);
		layNickName = (ViewGroup) findViewById(R.id.layNickName);
		layUserSex = (ViewGroup) findViewById(R.id.layUserSex);
		layChangePwd = (ViewGroup) findViewById(R.id.layChangePwd);
		layChangeFingerPwd = (ViewGroup) findViewById(R.id.layChangeFingerPwd);
		layUserAddrList  = (ViewGroup) findViewById(R.id.layUserAddrList);

		// 添加点击事件相应
		layUserPhoto.setOnClickListener(this);
		layNickName.setOnClickListener(this);
		layUserSex.setOnClickListener(this);
		layChangePwd.setOnClickListener(this);
		layChangeFingerPwd.setOnClickListener(this);
		layUserAddrList.setOnClickListener(this);

		// 获取图片
		imgUserPhoto = (MyImageView) findViewById(R.id.imgUserPhoto);

		// 用户昵称
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvUserSex = (TextView) findViewById(R.id.tvUserSex);
	}

	private void showMyContens() {
		
		if (isLogin() && mCmdDataServiceBinder!=null && mCmdDataServiceBinder.getUserInfo()!= null) {
			
			// The default image is set first, so it stays visible when the user has no photo or
			// while the remote one loads.
			imgUserPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_134_134));
			if(!TextUtils.isEmpty(mCmdDataServiceBinder.getUserInfo().userphoto))
				imgUserPhoto.procImgLoader(mCmdDataServiceBinder,mImgLoader, mImgCacheManage, mCmdDataServiceBinder.getUserInfo().userphoto, 1.0d);

			// An empty nickname leaves whatever text the view already holds.
			if (!TextUtils.isEmpty(mCmdDataServiceBinder.getUserInfo().nickname)) {
				tvNickName.setText(mCmdDataServiceBinder.getUserInfo().nickname);
			}

			// 显示性别
			showUserSexInfo();
		}
	}

	private void showSelectSex() {
		mySelectOptionView = (MySelectOptionView) findViewById(R.id.mySelectOptionView);
		arrOptions = getResources().getStringArray(R.array.arr_select_sex);
		// The sex choices come from the same string array that showUserSexInfo uses for the label,
		// so button index and label index line up.
		mySelectOptionView.initMySelectOptionView(arrOptions, "取消");
		mySelectOptionView.setVisibility(View.VISIBLE);
		mySelectOptionView.setOnMySelectOptionViewListener(new MySelectOptionView.MySelectOptionViewListener() {

					@Override
					public void onOptionBtnPressed(int btnIndex) {
						doOptionBtnPressed(btnIndex);
					}

					@Override
					public void onCancelBtnPressed() {
						mySelectOptionView.setVisibility(View.GONE);
					}
				});
	}

	private int intUserSex;

	/**
	 * Maps the button index to the stored code: index 0 gives sex 1 and index 1 gives sex 2. Any
	 * other index keeps the previous intUserSex, which is still submitted.
	 */
	private void doOptionBtnPressed(int btnIndex) {
		mySelectOptionView.setVisibility(View.GONE);
		// 确定性别信息
		if (btnIndex == 0) {
			intUserSex = 1;
		} else if (btnIndex == 1) {
			intUserSex = 2;
		}
		procCmdSetUserinfoLoad();
	}

	// 页面按键
	@Override
	public void onClick(View view) {
		if (view == navBtnLeft) {
			onNavBtnLeftClicked();
		} else if (view == layUserPhoto) {
			layUserPhotoClicked();
		} else if (view == layNickName) {
			layNickNameClicked();
		} else if (view == layUserSex) {
			layUserSexClicked();
		} else if (view == layChangePwd) {
			layChangePwdClicked();
		} else if (view == layChangeFingerPwd) {
			layChangeFingerPwdClicked();
		}else if(view == layUserAddrList){
			layUserAddrListClicked();
		}
	}

	// 返回监听
	private void onNavBtnLeftClicked() {
		SelectedAndGoBack();
	}

	// 修改头像
	private void layUserPhotoClicked() {
		Intent intent = new Intent();
		intent.setClass(this, UserInfoChangePhoto.class);
		startActivityForResult(intent,flagChangePhoto);
	}

	// 修改昵称
	private void layNickNameClicked() {
		MyLoger.v(tag, ">>>layNickNameClicked");
		Intent intent = new Intent();
		intent.setClass(this, SingleEditviewInputActivity.class);
		intent.putExtra("pageFlag", 1);
		startActivityForResult(intent,flagChangeNickName);
		
	}

	// 修改性别
	private void layUserSexClicked() {
		MyLoger.v(tag, ">>>layUserSexClicked");
		showSelectSex();
	}

	// 更改用户登录密码
	private void layChangePwdClicked() {
		Intent intent = new Intent();
		intent.setClass(this, ChangePwdActivity.class);
		startActivity(intent);
	}

	// 更改手势密码
	private void layChangeFingerPwdClicked() {
		Intent intent = new Intent();
		intent.setClass(this, GestureLockSetupActivity.class);
		startActivity(intent);
	}
	
	//用户地址列表
	private void layUserAddrListClicked(){
		Intent intent = new Intent();
		intent.setClass(this, UserAddrListActivity.class);
		startActivity(intent);
	}

	// 在修改性别后的动作
	private void doWithChangeSexReturnInfo() {
		CmdRespMetadata_userinfo getInfo = mCmdDataServiceBinder.getUserInfo();
		// The change is applied to the service's cached user info only after the server answers
		// with respcode 0, so a failed request leaves the old value shown.
		getInfo.sex = intUserSex;
		mCmdDataServiceBinder.setUserInfo(getInfo);
		// 显示性别
		showUserSexInfo();
	}

	// 显示性别信息
	private void showUserSexInfo() {

		if (mCmdDataServiceBinder!= null && mCmdDataServiceBinder.getUserInfo() !=null) {
			int getSex = mCmdDataServiceBinder.getUserInfo().sex;
			String[] arrSex = getResources().getStringArray(
					R.array.arr_select_sex);
			// Code 1 shows the first array entry and code 2 the second. Any other value, such as 0
			// when no sex has been set, clears the label.
			switch (getSex) {
			case 1:
				tvUserSex.setText(arrSex[0]);
				break;

			case 2:
				tvUserSex.setText(arrSex[1]);
				break;

			default:
				tvUserSex.setText(null);
				break;
			}

		}
	}
	
	/*
	 * 委托活动执行完毕，返回方法
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		MyLoger.v(tag, "onActivityResult>>>>>>");
		
		// Any result other than cancel counts, including the code 1 that the child screens may
		// return.
		if(requestCode == flagChangePhoto && resultCode != RESULT_CANCELED){
			
			isPicChanged = intent.getBooleanExtra("isPicChanged", false);
			if (isPicChanged) {
				// 更新后，重建缓存数据
				if(mCmdDataServiceBinder!=null)
				{
					mUserInfo = mCmdDataServiceBinder.getUserInfo();
	
					if (isPicChanged && mUserInfo!=null && !TextUtils.isEmpty(mUserInfo.userphoto)) {
						// The image cache is cleared before showMyContens runs, so the new photo
						// is fetched rather than served from the old cached image.
						mImgCacheManage.clearImageCache();
	
						showMyContens();
					}
				}
			}
		}
		
		if(requestCode == flagChangeNickName && resultCode != RESULT_CANCELED){
				isNickNameChanged = intent.getBooleanExtra("isNickNameChanged", false);
				
				//从内存中读取最新的昵称信息
				if(isNickNameChanged){
					// Refreshes the base user data before the nickname is read back from the
					// service.
					readBaseUserdata();
					if (!TextUtils.isEmpty(mCmdDataServiceBinder.getUserInfo().nickname)) {
						tvNickName.setText(mCmdDataServiceBinder.getUserInfo().nickname);
					}
				}
				
		}
	}  


	// 提交性别修改请求
	private void procCmdSetUserinfoLoad() {
		if (mCmdDataServiceBinder != null) {
			// The loading overlay stays up until procCmdSetUserinfoResp handles a matching reply.
			layLoading.setVisibility(View.VISIBLE);
			
			mCmdSetUserinfo
					.setCmdRequestUrl("http://server.example/ngjclientsvr.php?type=0");
			
			mCmdSetUserinfo.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true,
					mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");

			Message cmdMsg;

			// Only the user id and the chosen sex are filled in. Every other field is passed as
			// null, so this request changes sex alone.
			cmdMsg = mCmdSetUserinfo
					.makeCmdRequestMessage(mMsgHandler,
							null,
							null,
							mCmdDataServiceBinder.getUserInfo().userid,
							null,
							intUserSex,
							null, null);

			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);

			MyLoger.i("cmddata", mCmdSetUserinfo.toRequestString());
		}
	}

	private boolean procCmdSetUserinfoResp(
			MsgCmdNetdataResp _msgCmdNetdataResp) {
		// A reply that does not belong to this command returns false without touching the overlay.
		if (mCmdSetUserinfo.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdSetUserinfo.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdSetUserinfo.getRespdataObj().toString());
			// When auth processing is needed, the method hides the overlay and returns false.
			if (isNeedProcAuth(((CmdRespD_SetUserinfo) mCmdSetUserinfo
					.getRespdataObj()).respcode)) {
				layLoading.setVisibility(View.GONE);
				return false;
			} else {
				// Respcode 0 updates the cached sex. Respcodes 3 and 19 end silently, and any
				// other code shows a dialog with the text that parseErrorCodeCommon gives for it.
				if (((CmdRespD_SetUserinfo) mCmdSetUserinfo.getRespdataObj()).respcode == 0) 
				{
					MyLoger.v(tag, ">>>>修改性别成功");
					doWithChangeSexReturnInfo();
				}	
				else if (	((CmdRespD_SetUserinfo) mCmdSetUserinfo.getRespdataObj()).respcode != 3 
						&&	((CmdRespD_SetUserinfo) mCmdSetUserinfo.getRespdataObj()).respcode != 19)  
				{
					DialogUtil.showDialog(this,
									"提交失败:"
									+ MyCommanFunc
											.parseErrorCodeCommon(((CmdRespD_SetUserinfo) mCmdSetUserinfo
													.getRespdataObj()).respcode),
											false);
				}	
			}

			// Reached for every handled reply except the auth case, which has already hidden the
			// overlay.
			layLoading.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private void OnMessageHandler(Message _msg) {
		// 命令消息
		if (_msg.what == 32770) {
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			/*
			 * 处理性别修改响应
			 */
			if (procCmdSetUserinfoResp(msgCmdNetdataResp)) {
			} 
		}
	}

	/**
	 * It is static and holds the activity through a WeakReference, so queued replies do not keep a
	 * closed screen in memory. Messages that arrive after the activity is collected are dropped.
	 */
	static class UserInfoActivityHandler extends Handler {
		WeakReference<UserInfoActivity> mActivity;

		public UserInfoActivityHandler(UserInfoActivity activity) {
			mActivity = new WeakReference<UserInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	};

	/*
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// SelectedAndGoBack finishes the activity and sets its result first. The call to super
        	// still runs afterwards.
        	SelectedAndGoBack();
        }
        return super.onKeyDown(keyCode, event);
    }

	/*
	 * 页面退出
	 */
	private void SelectedAndGoBack() {
		// The launching intent is reused as the result, so the caller gets back its own extras
		// plus the two change flags, with result code 1.
		Intent intent = getIntent();
		intent.putExtra("isPicChanged", isPicChanged);
		intent.putExtra("isNickNameChanged", isNickNameChanged);
		setResult(1, intent);
		finish();
	}
}
