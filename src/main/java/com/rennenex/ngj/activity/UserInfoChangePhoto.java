/*
 * Lets a logged-in user replace their profile photo by taking a picture or picking one from the
 * gallery, cropping it square, previewing it and uploading it. A camera or album request goes
 * through onActivityResult to startPhotoZoom, and the crop result goes to setPicToView, which
 * saves the image to a file and sets isPicChanged. On confirm, procCmdSetUserinfoLoad sends that
 * file as Base64 through the bound data service. The reply returns on the UI thread through the
 * weak-reference handler to procCmdSetUserinfoResp, which updates the cached user info and closes
 * the page. The command object, handler and loaders are built only once the service connects, so
 * the views are wired up only after that point.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdD_SetUserinfo;
import com.rennenex.ngj.cmd.resp.CmdRespD_SetUserinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.cache.DBCacheOper;
import com.rennenex.sdk.cache.DBdataCache;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.ImgUtils;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class UserInfoChangePhoto extends BaseActivity implements View.OnClickListener
{
	/**
	 * Log tag used for this screen's verbose messages.
	 */
	private static String tag = "UserInfo_ChangePhoto";
	/**
	 * Extension passed both when creating the camera output file and with the upload request.
	 */
	private static String imgext = "jpg";
	
	//控件对象
	private RelativeLayout navBtnLeft;
	private TextView txtBtnRight;
	private RelativeLayout layMyRectGreenBtnCamera;
	private RelativeLayout layMyRectGreenBtnAlbum;
	private ViewGroup layWaiting;
	private MyImageView imgChangeUserPhoto;

	//handler
	private WoDe_Change_UserInfoHandler mMsgHandler;
	
	//数据存储
	private CmdD_SetUserinfo mCmdSetUserinfo;
	private ImgLoader mImgLoader;
	private ImgCacheManage mImgCacheManage;	
	
	//临时数据
	private Uri fileUri;
	/**
	 * Set only after a cropped picture was saved and shown; it decides whether confirm uploads or
	 * just finishes, and it is returned to the caller.
	 */
	private boolean isPicChanged = false;
	/**
	 * File path of the last saved crop; procCmdSetUserinfoLoad reads it for the Base64 payload.
	 */
	private String userPhotoPath;
	/**
	 * Side length in pixels for the square preview, and twice the crop output size.
	 */
	private int getImgWidth;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_change_photo);
	}
	
	/**
	 * Runs once the data service is bound; if the user is not logged in only a toast is shown and
	 * no views get listeners.
	 */
	@Override
	public void onCmdDataServiceConnected()
	{
		if(!isLogin())
		{
			Toast.makeText(this, "您还未登陆，请登陆后再进入", Toast.LENGTH_SHORT).show();
		}
		else
		{
			readUserConfigdata();
			createCmdList();
			LoadData();
		}
	}
	
	private void readUserConfigdata()
	{
		
	}
	
	/*
	 * 初始化命令列表
	 */
	private void createCmdList()
	{
		MyLoger.i("cmddata", "Create cmd list !");
		
		// The handler holds the activity weakly, so a late network reply cannot keep a finished
		// activity alive.
		mMsgHandler = new WoDe_Change_UserInfoHandler(this);
		
		mCmdSetUserinfo = new CmdD_SetUserinfo();		
		// Sequence ids for this command are drawn from this fixed range.
		mCmdSetUserinfo.setSeqidRange(0x10001, 0x1ffff);
		mCmdSetUserinfo.setRespdataObj(new CmdRespD_SetUserinfo());
		// Binds the command to the logged-in account before any request is made.
		mCmdSetUserinfo.setUserid(mUserBaseInfo.loginid);
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}	
	
	/*
	 * 加载数据
	 */
	private void LoadData() 
	{
		initPageElements();
	}
	
	private void initPageElements() 
	{	
		//返回按钮
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft); 
		navBtnLeft.setOnClickListener(this);
		TextView txtBtnLeft = (TextView)findViewById( R.id.txtBtnLeft );
		txtBtnLeft.setVisibility(View.VISIBLE);
		//保存按钮
		txtBtnRight = (TextView)findViewById( R.id.txtBtnRight );
		txtBtnRight.setText("确认");
		txtBtnRight.setOnClickListener( this );
		txtBtnRight.setVisibility( View.VISIBLE );
		//设置标题
		TextView navTitle = (TextView)findViewById( R.id.navTitle );
		navTitle.setText("编辑头像");	
		//等待布局
		layWaiting =(ViewGroup)findViewById(R.id.layWaiting);
		
		//图片区域
		imgChangeUserPhoto = (MyImageView)findViewById(R.id.imgChangeUserPhoto);
		initImgChangeUserPhoto();		
		

		layMyRectGreenBtnCamera = (RelativeLayout) findViewById(R.id.layMyRectGreenBtnCamera);
		layMyRectGreenBtnCamera.setOnClickListener(this);
		layMyRectGreenBtnAlbum = (RelativeLayout) findViewById(R.id.layMyRectGreenBtnAlbum);
		layMyRectGreenBtnAlbum.setOnClickListener(this);
		
	}
	
	/*
	 * 初始化用户头像
	 */
	private void initImgChangeUserPhoto() 
	{		
		int getScreenWidth = MyCommanFunc.getScreenWidth( this );
		// Leaves a 40-pixel margin; on a 1080-pixel-wide screen the preview is 1040 by 1040.
		getImgWidth = getScreenWidth - 40;
		LinearLayout.LayoutParams getLp = (LinearLayout.LayoutParams)imgChangeUserPhoto.getLayoutParams();
		getLp.width = getImgWidth;
		// Height copies width so the preview stays square.
		getLp.height = getLp.width;
		imgChangeUserPhoto.setLayoutParams(getLp);
		MyLoger.v(tag,"初始化用户头像, getImgWidth ="+getImgWidth);
		//加载用户头像
		deleteLocalPicCache();		
		if(!TextUtils.isEmpty(mUserInfo.userphoto))
		{
			// Loads the stored photo URL at scale 1.0 through the shared service binder and cache.
			imgChangeUserPhoto.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, mUserInfo.userphoto, 1.0d); 
		}		
	}
	
	/*
	 * 删除本地图片缓存
	 */
	private void deleteLocalPicCache()
	{
		//删除本地图片
		if(isPicChanged &&!TextUtils.isEmpty(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).userphoto))
		{
			// Runs only after an accepted upload that returned a new photo URL; it removes the
			// cache rows for the old URL under both the 0 and 1 variants, so the old image is not
			// shown again.
			if(!TextUtils.isEmpty(mUserInfo.userphoto))
			{
				DBdataCache mDBCache = new DBdataCache();
				String dataid = ImgLoader.makeDataid(mUserInfo.userphoto);
				if(DBCacheOper.getCacheInfo(getContentResolver(), 1, "", dataid, 0, mDBCache) > 0)
				{
					DBCacheOper.deleteCache(getContentResolver(), 1, mDBCache._id);
				}
				if(DBCacheOper.getCacheInfo(getContentResolver(), 1, "", dataid, 1, mDBCache) > 0)
				{
					DBCacheOper.deleteCache(getContentResolver(), 1, mDBCache._id);
				}	
			}			
			// After the cache is cleared the in-memory profile points at the new URL.
			mUserInfo.userphoto = ((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).userphoto;
		}
	}
	
	/*
	 * 修改用户头像
	 */
	private void procCmdSetUserinfoLoad()
	{
        // With no bound service nothing is sent, and the waiting overlay shown by the caller stays
        // visible.
        if(mCmdDataServiceBinder != null)
        {
        	String filepath= "";
        	mCmdSetUserinfo.setCmdRequestUrl("http://cmd.example/clientsvr.php?type=0");
            mCmdSetUserinfo.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "AES_IV_PLACEHOLDER");
            filepath = userPhotoPath;
            
            // Sends the user id and the Base64 image with the jpg extension; the handler passed in
            // is where the reply is delivered.
            Message cmdMsg = mCmdSetUserinfo.makeCmdRequestMessage(mMsgHandler, null, null, mUserInfo.userid, null, 0, MyCommanFunc.getOutImageBase64FromFilePath(filepath), imgext);
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdSetUserinfo.toRequestString());
        }
	}
	
	/*
	 * 修改用户信息回应
	 */
	private boolean procCmdSetUserinfoResp(MsgCmdNetdataResp _msgCmdNetdataResp)
	{
        boolean result = false;
        // Replies that fail this check are ignored and the method returns false.
        if (mCmdSetUserinfo.checkMsgCmdResp(_msgCmdNetdataResp))
        {
            mCmdSetUserinfo.parserResponse(_msgCmdNetdataResp.bytedata); 
            MyLoger.d("respdata", mCmdSetUserinfo.getRespdataObj().toString());
            // The waiting overlay is hidden for every checked reply, whatever its code.
            layWaiting.setVisibility(View.GONE);
            
            // If the code calls for re-authentication, a failure toast is shown and the method
            // returns false.
            if(isNeedProcAuth(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode))
            {
            	Toast.makeText(this, "提交失败！", Toast.LENGTH_LONG).show();
            	result = false;
            }
            else
            {
	        	// Code 0 is success; codes 3 and 19 are left without a message, and any other code
	        	// opens a dialog with its parsed text.
	        	if(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode == 0)
	        	{
	        		Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
	        		
	        		// Runs before the userInfo update below, so the old URL's cache is removed
	        		// before the service gets the new profile.
	        		deleteLocalPicCache();

	        		//更新UserInfo对象
	        		if(!TextUtils.isEmpty(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).userphoto) &&
	        				mCmdDataServiceBinder != null &&
							mUserInfo != null)	//更新mUserInfo对象中信息
					{
						mUserInfo.userphoto = ((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).userphoto;
						mCmdDataServiceBinder.setUserInfo(mUserInfo);
						readBaseUserdata();
					}
	                
	        		// On success the page closes at once and reports isPicChanged to the caller.
	        		SelectedAndGoBack();
	        	}
	        	else if(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode ==3 ||
	        			((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode ==19)
	        	{
	        	}
	        	else
	        	{
	        		DialogUtil.showDialog(this, "数据获取失败, "+MyCommanFunc.parseErrorCodeCommon(((CmdRespD_SetUserinfo)mCmdSetUserinfo.getRespdataObj()).respcode), false);
	        	}
	        	// True means the reply was handled, even when the server returned an error code.
	        	result = true;
            }
        } 
        return result;
	}
	
	/**
	  * 点击返回按键，返回上一页面
	  */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key reports the result and finishes before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			MyLoger.v(tag, "触发按键为back键  ");
			SelectedAndGoBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * 返回之前执行操作
	 */
	private void SelectedAndGoBack()
	{
		Intent intent = getIntent();

        intent.putExtra("isPicChanged", isPicChanged);
		// Result code 1 is returned to the caller together with the isPicChanged extra.
		setResult(1, intent); //向上层回传的参数
		finish();
	}
	
	private void OnMessageHandler(Message _msg)
    {
    	// Command replies arrive under this code with a MsgCmdNetdataResp payload; messages with
    	// an image payload are only logged.
    	if(_msg.what == 32770)
    	{
    		MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
    		MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
    		if(procCmdSetUserinfoResp(msgCmdNetdataResp))
    		{
    		}
    	}
    	else if(_msg.what == 32769)
    	{
    		MsgImgNetdataResp msgImgNetdataResp = (MsgImgNetdataResp)_msg.obj;
    		MyLoger.d("imgrespdata", msgImgNetdataResp.toString());
    	}
    }
	
	@Override
	public void onClick(View view) 
	{		
		if(view == navBtnLeft)
		{
			SelectedAndGoBack();
		}
		else if(view == txtBtnRight)
		{
			txtBtnRightClicked();
		}
		else if(view == layMyRectGreenBtnCamera)
		{
			getImageFromCamera();
		}
		else if(view == layMyRectGreenBtnAlbum)
		{
			getImageFromAlbum();
		}
	}

	/*
	 * 按钮右侧事件
	 */
	private void txtBtnRightClicked() 
	{	
		MyLoger.v(tag,"导航右边按钮点击事件>>>");
		
		// Without a new picture, confirm closes the page without setting a result.
		if(isPicChanged)
		{
			layWaiting.setVisibility(View.VISIBLE);
			procCmdSetUserinfoLoad();
		}
		else
		{
			finish();
		}
	}
	
	/** 
	 * 使用相机拍摄图片
	 */
	private void getImageFromCamera() 
	{
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes the full image to this URI; it is kept in a field because the camera
		// result does not return it.
		fileUri = MyCommanFunc.getOutputMediaFileUri(this, imgext);

		getImageByCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);

		// Request codes 100 (camera), 200 (album) and 500 (crop) are matched in onActivityResult.
		startActivityForResult(getImageByCamera, 100);
		
	}
	/**
	 * 从相册中取图片
	 */
	private void getImageFromAlbum() 
	{
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");

		startActivityForResult(getImage, 200);	
	}
	
	public void startPhotoZoom(Uri uri)
	{
		// Crop output is half the preview width, for example 1040 / 2 = 520 pixels square.
		int intPicSize = getImgWidth/2;   
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", intPicSize);
		intent.putExtra("outputY", intPicSize);
		// Asks the crop screen to return the bitmap in the result extras under "data", which
		// setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 500);
	}
	
	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
        if (extras != null) 
        {  
        	Bitmap bmPhoto = extras.getParcelable("data");  
            // First scaled to the computed preview size, in case the view has not been laid out
            // yet.
            Bitmap zoomBmp = ImgUtils.zoomBitmap(bmPhoto, getImgWidth, getImgWidth);  
            if(zoomBmp!=null)
            {
            	// The file saved here is what gets uploaded later; an empty path leaves
            	// isPicChanged unchanged.
            	userPhotoPath = MyCommanFunc.saveImageFileFromBitmap(bmPhoto, "pic_userPhoto.jpg");
                if (!TextUtils.isEmpty(userPhotoPath)) 
                {
                	// Once the view has a measured width, the bitmap is rescaled to that width
                	// instead.
                	if(imgChangeUserPhoto.getWidth() > 0)
                	{
                		zoomBmp.recycle();
                		zoomBmp = ImgUtils.zoomBitmap(bmPhoto, imgChangeUserPhoto.getWidth(), imgChangeUserPhoto.getWidth())	;
                	}
                	imgChangeUserPhoto.setImageBitmap(zoomBmp);
                	// The source bitmap is released only after the scaled copy is shown.
                	bmPhoto.recycle();
                	isPicChanged = true;
                }
            }
        }
	}
	
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	// Any result other than cancel counts; the camera result uses the stored fileUri rather
    	// than the returned intent.
    	if(requestCode == 100 && resultCode != RESULT_CANCELED)
    	{
    		startPhotoZoom(fileUri);
    	}
    	else if(requestCode == 200 && resultCode != RESULT_CANCELED)
    	{
			if(data != null)
			{
	    		Uri uri = data.getData();
	    		if(uri != null)
	    		{
	    			startPhotoZoom(uri);
	    		}
			}
    	}
    	else if(requestCode == 500 && resultCode != RESULT_CANCELED)
    	{
    		if(data != null)
    		{
    			setPicToView(data);
    		}
    	}
    }
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode)
	{
	}
		
	/**
	 * Handler for service replies; it holds only a weak reference, so a finished activity can be
	 * garbage-collected.
	 */
	static class WoDe_Change_UserInfoHandler extends Handler 
	{

		WeakReference<UserInfoChangePhoto> mActivity;
		
		public WoDe_Change_UserInfoHandler(UserInfoChangePhoto activity) 
		{
			mActivity = new WeakReference<UserInfoChangePhoto>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity is already gone, the message is dropped.
			if (mActivity != null && mActivity.get() != null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}	
	}

}
