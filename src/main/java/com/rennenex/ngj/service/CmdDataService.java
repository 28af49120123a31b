/*
 * Runs a long-lived Android service that holds the current user's profile and settings, read from
 * the database through GlobalDBOper, next to in-memory server data such as token, update, config
 * and user info. onCreate loads the user, falling back to a saved guest record, then loads that
 * user's settings and starts three worker threads for command requests, image requests and file
 * downloads. Bound clients use CmdDataBinder to read and replace the held data and to post Message
 * objects to those threads. onDestroy drops the foreground notification and quits the threads.
 */
package com.rennenex.ngj.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_cfginfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_tokeninfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_upinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;
import com.rennenex.ngj.dbdata.DBdataSetting;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.ngj.global.GlobalDBOper;
import com.rennenex.sdk.cache.FileCache;
import com.rennenex.sdk.dataservice.CmdNetdataMainThread;
import com.rennenex.sdk.dataservice.FileDownloadMainThread;
import com.rennenex.sdk.dataservice.ImgNetdataMainThread;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.MyLoger;

public class CmdDataService extends Service {

	//IMEI编号
	private String mDeviceIMEI = "";
	/********************************************
	 * UserData
	********************************************/
	//用户基本数据对象
	private DBdataUser mUserBaseInfo = new DBdataUser();
	//用户设置数据对象,对号入座
	private DBdataSetting mUserSettingInfo = new DBdataSetting();
	//当前登录状态
	private boolean mIsLogin = false;
	//当前退出状态
	private boolean mIsLogout = false;
	/********************************************
	 * CMD主线程响应数据对象
	********************************************/
	//cmd线程
	private CmdNetdataMainThread mCmdNetdataMainThread;
	//图片线程
	private ImgNetdataMainThread mImgNetdataMainThread;
	//文件下载线程
	private FileDownloadMainThread mFileDownloadMainThread;
	//token信息,对号入座
	public CmdRespMetadata_tokeninfo mTokenInfo;
	//更新信息,对号入座
	public CmdRespMetadata_upinfo mUpinfo;
	//配置信息,对号入座
	public CmdRespMetadata_cfginfo mCfgInfo;
	//用户数据信息,对号入座
	public CmdRespMetadata_userinfo mUserInfo;
	/********************************************
	 * constructor/create/destory
	********************************************/
	@Override
	public void onCreate() {
		// The user must be loaded before the settings, because loadUserSettingInfo reads
		// mUserBaseInfo.loginid and userid.
		MyLoger.i("CmdDataService","CmdDataService is created!");

		//初始化用户数据
		loadUserBaseInfo();
		//初始化用户配置数据
		loadUserSettingInfo();

		//开启cmd接口线程
		mCmdNetdataMainThread = new CmdNetdataMainThread(this);
		// Each thread gets this service as its context and is started at once; the binder's send
		// methods post to these fields.
		mCmdNetdataMainThread.startMainThread();
		//开启图片处理线程
		mImgNetdataMainThread = new ImgNetdataMainThread(this);
		mImgNetdataMainThread.startMainThread();
		//开启文件下载线程
		mFileDownloadMainThread = new FileDownloadMainThread(this);
		mFileDownloadMainThread.startMainThread();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLoger.i("CmdDataService","CmdDataService is started!");

		// A null intent, as when the system restarts a sticky service, skips building the
		// foreground notification.
		if(intent!=null){
			// Tapping the notification re-sends the same intent to this service; Android 12 and
			// later require an explicit mutability flag such as FLAG_IMMUTABLE.
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(getApplicationContext())
					.setContentTitle("GoFaceShow data service is running")
					.setContentText("GoFaceShow data service is running")
					.setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pintent)
					.build();
			// ID 1 names the notification that stopForeground(true) in onDestroy removes.
			startForeground(1,notification);
		}
		
		// The base return value sets the restart behaviour, which is how a null intent can reach
		// the check above.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		MyLoger.i("CmdDataService","CmdDataService is destroyed!");

		stopForeground(true);
		
		// Each thread is quit and its field nulled, so the binder's send methods may only be used
		// between onCreate and onDestroy.
		if(mCmdNetdataMainThread!=null){
			MyLoger.i("CmdDataService","mCmdNetdataMainThread is quit!");
			mCmdNetdataMainThread.quit();
			mCmdNetdataMainThread=null;
		}
		
		if(mImgNetdataMainThread!=null){
			MyLoger.i("CmdDataService","ImgNetdataMainThread is quit!");
			mImgNetdataMainThread.quit();
			mImgNetdataMainThread=null;
		}
		
		if(mFileDownloadMainThread!=null){
			MyLoger.i("CmdDataService","FileDownloadMainThread is quit!");
			mFileDownloadMainThread.quit();
			mFileDownloadMainThread=null;
		}
		
		super.onDestroy();
	}
	/********************************************
	* myself function
	********************************************/	
	//清除所有数据
	public void Init_AllData(){
		// Resets session state only; the database-backed user and setting objects are left as they
		// are.
		mIsLogin = false;
		mIsLogout = false;
		mTokenInfo = null;
		mUpinfo = null;
		mCfgInfo = null;
		mUserInfo = null;
	}	
	
	//清除登录数据
	public void Init_LoginData(){
		// Clears just the login flag and server user info, keeping token, update and config info.
		mIsLogin = false;
		mUserInfo = null;
	}	
	
	//修改缓存设置
	public void setCacheConfig(){
		//!!!自动生成用户自己缓存目录
		if(mUserBaseInfo._id>0){
			// For example, _id 42 gives "ngj/cache/42/", while any _id of zero or below, such as
			// the guest's 0, shares "ngj/cache/temp/".
			FileCache.getInstance().setCacheDirName("ngj/cache/"+Long.toString(mUserBaseInfo._id)+"/");
		}else{
			FileCache.getInstance().setCacheDirName("ngj/cache/temp/");
		}
	}
	//读取数据库中的默认登录用户信息
	public boolean loadUserBaseInfo(){
		// Reset first, so checkData below judges only what the lookup filled in.
		mUserBaseInfo.init();

		//首先加载默认的登录用户数据，如果为空，就添加游客数据
		GlobalDBOper.getDefUserInfo(getContentResolver(), mUserBaseInfo);
		// With no valid default user stored, a guest record is built; Save_UserBaseInfo writes it
		// and calls back into this method to read it back from the database.
		if(!mUserBaseInfo.checkData()){
			DBdataUser defUserBaseInfo = new DBdataUser();
			defUserBaseInfo._id = 0;
			defUserBaseInfo.userid = 0;
			defUserBaseInfo.loginid = "_guest_";
			defUserBaseInfo.loginpwd = "";
			defUserBaseInfo.username = "\u6e38\u5ba2";
			defUserBaseInfo.defflag = 1;
			defUserBaseInfo.islogout = 1;
			defUserBaseInfo.logintype = 0;
			Save_UserBaseInfo(defUserBaseInfo);
		}
		//数据设置产生变化，对缓存重新设置
		this.setCacheConfig();
		// Reports whether a valid user is held after the guest fallback and reload.
		return mUserBaseInfo.checkData();
	}
	//保存用户数据到数据库
	public void Save_UserBaseInfo(DBdataUser _userBaseInfo){
		mUserBaseInfo.valueOf(_userBaseInfo);

		// An empty loginid skips the write and both reloads, leaving the values only in memory;
		// otherwise the row is stored and user and settings are re-read to match the database.
		if(!TextUtils.isEmpty(mUserBaseInfo.loginid)){
			GlobalDBOper.setUserInfo(this.getContentResolver(),mUserBaseInfo);
			//对象加载用户信息
			loadUserBaseInfo();
			//重新加载用户设置信息
			loadUserSettingInfo();
		}
		//数据设置产生变化，对缓存重新设置
		this.setCacheConfig();
	}	
	//读取数据库中该用户的设置信息
	public boolean loadUserSettingInfo(){
		mUserSettingInfo.init();
		
		// Settings are keyed by userid and looked up only when a loginid exists; otherwise the
		// object stays in its init state and checkData decides the result.
		if(!TextUtils.isEmpty(mUserBaseInfo.loginid)){
			//然后获取该用户的设置
			GlobalDBOper.getSettingInfo(this.getContentResolver(),mUserBaseInfo.userid, mUserSettingInfo);
			// Missing settings get defaults: auto-login and remember-password off, all three
			// push-message flags on, stamped with the current time; saving reloads through this
			// method.
			if(!mUserSettingInfo.checkData()){
				DBdataSetting defsetting = new DBdataSetting();
				defsetting._id = 0;
				defsetting.userid = mUserBaseInfo.userid;
				defsetting.autologin = 0;
				defsetting.rempwd= 0;
				defsetting.recvpushmsg1= 1;
				defsetting.recvpushmsg2= 1;
				defsetting.recvpushmsg3= 1;
				defsetting.updatetime= CommonUtils.getCurrDatetimeStr(true);
				Save_UserSettingInfo(defsetting);
			}
		}
		return mUserSettingInfo.checkData();
	}	
	//保存用户设置数据到数据库
	public void Save_UserSettingInfo(DBdataSetting _userSettingInfo){
		mUserSettingInfo.valueOf(_userSettingInfo);

		// The stored object is written, then re-read so the held settings reflect the database
		// row.
		GlobalDBOper.setSettingInfo(this.getContentResolver(),mUserSettingInfo);
		
		//重新加载用户设置信息
		loadUserSettingInfo();
	}	
	  /*********************************************************
	   * CmdDataBinder
	   *********************************************************/
	public class CmdDataBinder extends Binder {
	
		/**
		 * Because the binder is an inner class, each method reads or writes the enclosing
		 * service's fields directly.
		 */
		public void setDeviceIMEI(String _deviceIMEI){
			mDeviceIMEI = _deviceIMEI;
		}
		public String getDeviceIMEI(){
			return mDeviceIMEI;
		}
		
		public void initAllData(){
			MyLoger.i("userdata","initData...");
			Init_AllData();
		}	
		
		public void initLoginData(){
			MyLoger.i("userdata","initLogoutData...");
			Init_LoginData();
		}
		
		public void setIsLogin(boolean _isLogin){
			MyLoger.i("userdata","setIsLogin="+_isLogin);
			mIsLogin = _isLogin;
		}
	
		public boolean getIsLogin(){
			return mIsLogin;
		}
	
		public void setIsLogout(boolean _isLogout){
			MyLoger.i("userdata","setIsLogout="+_isLogout);
			mIsLogout = _isLogout;
		}
		
		public boolean getIsLogout(){
			return mIsLogout;
		}

		public void saveUserBaseInfo(DBdataUser _userBaseInfo){
			Save_UserBaseInfo(_userBaseInfo);
		}
		
		public DBdataUser getUserBaseInfo(){
			// Getters hand out clone() results rather than the held objects, and the setters below
			// store clones of what they are given.
			return (DBdataUser)mUserBaseInfo.clone();
		}
		
		public void saveUserSettingInfo(DBdataSetting _userSettingInfo){
			Save_UserSettingInfo(_userSettingInfo);
		}
		
		public DBdataSetting getUserSettingInfo(){
			return (DBdataSetting)mUserSettingInfo.clone();
		}
		
		public void setTokenInfo(CmdRespMetadata_tokeninfo _tokenInfo){
			if(_tokenInfo!=null){
				// A null argument clears the stored info, so the matching getter then returns
				// null; the same holds for the other three setters.
				mTokenInfo = (CmdRespMetadata_tokeninfo) _tokenInfo.clone();
			}else{
				mTokenInfo = null;
			}
		}
	
		public CmdRespMetadata_tokeninfo getTokenInfo(){
			return mTokenInfo!=null?(CmdRespMetadata_tokeninfo)mTokenInfo.clone():null;
		}
		
		public void setUpinfo(CmdRespMetadata_upinfo _upinfo){
			if(_upinfo!=null){
				mUpinfo = (CmdRespMetadata_upinfo) _upinfo.clone();
			}else{
				mUpinfo = null;
			}
		}
	
		public CmdRespMetadata_upinfo getUpInfo(){
			return mUpinfo!=null?(CmdRespMetadata_upinfo)mUpinfo.clone():null;
		}
		
		public void setCfgInfo(CmdRespMetadata_cfginfo _cfgInfo){
			if(_cfgInfo!=null){
				mCfgInfo = (CmdRespMetadata_cfginfo) _cfgInfo.clone();
			}else{
				mCfgInfo = null;
			}
		}
	
		public CmdRespMetadata_cfginfo getCfgInfo(){
			return mCfgInfo!=null?(CmdRespMetadata_cfginfo)mCfgInfo.clone():null;
		}
		
		public void setUserInfo(CmdRespMetadata_userinfo _userInfo){
			if(_userInfo!=null){
				mUserInfo = (CmdRespMetadata_userinfo) _userInfo.clone();
			}else{
				mUserInfo = null;
			}
		}
	
		public CmdRespMetadata_userinfo getUserInfo(){
			return mUserInfo!=null?(CmdRespMetadata_userinfo)mUserInfo.clone():null;
		}
		
		public boolean sendCmdRequest(Message _msg){
			// Returns whatever the command thread's sendMsg reports for the posted message.
			return mCmdNetdataMainThread.sendMsg(_msg);
		}	
		
		public boolean sendImgRequest(Message _msg){
			return mImgNetdataMainThread.sendMsg(_msg);
		}	
		
		public boolean sendFileDownloadRequest(Message _msg){
			return mFileDownloadMainThread.sendMsg(_msg);
		}	
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind receives the same binder instance, created along with the service.
		return mBinder;
	}
	private CmdDataBinder mBinder = new CmdDataBinder();
}
