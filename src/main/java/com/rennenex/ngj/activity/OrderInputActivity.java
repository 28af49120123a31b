/*
 * Collects a lock-service order (install, repair or open, chosen by the "currentServiceType"
 * extra) and submits it through the bound command data service. Once the service connects,
 * onCmdDataServiceConnected builds the two commands, reads the launch extras, binds the views, and
 * then requests the advertisement list from the client cache or the network. The user can record
 * an AMR voice note, attach a camera or album photo, and pick an address or lock model in other
 * activities that report back through onActivityResult. On submit, the form is checked, the photo
 * and audio files are Base64-encoded into fields, and the apply command is sent. Responses come
 * back through OrderInputActivityHandler, and each parser is tried in turn.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.audiofunc.AudioFileFunc;
import com.rennenex.ngj.audiofunc.AudioRecordFunc;
import com.rennenex.ngj.audiofunc.ErrorCode;
import com.rennenex.ngj.audiofunc.MediaRecordFunc;
import com.rennenex.ngj.cmd.CmdE_ApplyMyservice;
import com.rennenex.ngj.cmd.CmdI_GetADlist;
import com.rennenex.ngj.cmd.resp.CmdRespI_GetADlist;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_adinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_modelinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.GlobalUtils;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyAdGallery;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.MySelectOptionView;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 功能：填写订单信息
 *
 */
public class OrderInputActivity extends BaseActivity implements View.OnClickListener{
    private static String tag = "OrderInputActivity";	
	
	/**
	 * Static, so it is shared by every instance of this page. It stays false until one
	 * advertisement load succeeds, and until then every ad request bypasses the cache.
	 */
	private static boolean isFristLoaddata = false;		//是否是第一次加载此页面的数据

	private RelativeLayout navBtnLeft;
	private RelativeLayout navBtnRight;
	
	/**
	 * uiThread counts recording seconds off the main thread and posts its ticks to uiHandler.
	 * uiHandler is created in initPageElements, so record() and stop() can only run after the page
	 * is initialised.
	 */
	private 	UIThread uiThread;
	private 	UIHandler uiHandler;
	
	private  WidgetBottomBtnView   layBottomBtn;
    private ViewGroup layLoading;	
	
	/**
	 * Values stored under the "cmd" key of the Bundle in each UIHandler message; the "msg" key
	 * holds the seconds, error code or file flag.
	 */
	private final static int CMD_RECORDING_TIME   = 2000;
	private final static int CMD_RECORDFAIL   = 2001;
	private final static int CMD_STOP   = 2002;
    /**
     * Picks the recorder used by record(). The FLAG_ values are also stored in mState and sent as
     * the CMD_STOP payload. In this class it is only set to FLAG_AMR, just before recording.
     */
    private int mFlag;
	private static final int FLAG_WAV 	= 0;
	private static final int FLAG_AMR 	= 1;
	
    /**
     * -1 means idle; any other value is the FLAG_ of the recorder now running. record() refuses to
     * start while it is not -1, and stop() does nothing while it is -1.
     */
    private int mState = -1;  // 录音的状态
    
    
    private ViewGroup layTopInstallLock;			//顶部 装锁服务 
    private ViewGroup  layTopRepairOrOpen;		//开锁上门 的顶部(开锁上门  修锁)
    
    private ViewGroup  layOrderInputInstallTopModel;			//装锁服务  选择型号
    private TextView  tvOrderInputInstallTopModel;
    private RelativeLayout  layInputInstallTopLockPic;			//型号  图片
    private MyImageView  imgInputInstallTopLockPic;
    private TextView  tvOrderInputInstallTopFee;					//工费
    
    private TextView  tvInputTopRepairOrOpen;					//开锁上门  修锁
    private TextView  tvInputTopRepairDeposit;					//押金
    
    private EditText  etOrderInputContactName;				//联系人
    private EditText  edOrderInputContactPhone;					//联系电话
    private TextView  tvOrderInputContactAdd;							//地址信息
    
    private ViewGroup  layBtnFunctionLeft;			//发送语音 语音重录
    private ImageView   imgBtnFunctionLeft;
    private TextView   tvBtnFunctionLeft;
    private ViewGroup  layBtnFunctionRight;			//拍照重拍 查看照片
    private ImageView   imgBtnFunctionRight;
    private TextView   tvBtnFunctionRight;
    
    private MediaPlayer mPlayer = null;		//播放录音
    private String localAudioFilePath;		//本地录音路径地址
    private   String localImgFilePath;		//本地图片路径地址
    /**
     * Camera output target. It is saved in the instance state because the camera result is read
     * from this field, not from the returned intent.
     */
    private Uri fileUri;   //文件的uri
    
    private  String[]   arrOptions;		//选择 “拍照”  “从相册中选取”的选择框
	private 	MySelectOptionView   mySelectOptionView;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning page apart
     * only by these values.
     */
    private 	int intFlagSelectModel = 100;				//国锁型号选择页面返回    等于100
    private 	int intFlagImgFromCamera = 200;				//相机页面返回		等于200
    private 	int intFlagImgFromAlbum = 300;				//相册页面返回		等于300
    private int intFlagBigPicView=400;					//大图页面返回   等于400
    private int intFlagChangeAddr=500;					//地址选择页面返回   等于500
    
    private ImageView imgVoiceMsgBg;		//语音信息背景
    private ImageView imgMotionVoiceMsg;		//语音背景动画
    private ViewGroup  layVoiceMsg;		//语音面板 
    private ImageView  imgVoiceMsgIcon;			//语音面板 动态图
    private TextView   tvOrderInputVoiceMsgTip;		//语音面板  提示语
    private TextView   tvOrderInputVoiceMsgLeft;			//语音面板 左  “取消”按钮
    private TextView   tvOrderInputVoiceMsgRight;			//语音面板 右  “结束录音”按钮
    
    /**
     * These two flags drive the labels and behaviour of the left (voice) and right (photo)
     * function buttons through refreshLayBtnFunctions.
     */
    private boolean  boolFlagIsRecorded = false;			//语音是否已经录制了
    private boolean  boolFlagIsHavePic = false;			//是否有照片

    private OrderInputActivityHandler mMsgHandler;
    private CmdE_ApplyMyservice mCmdApplyMyservice;		//申请维修 购买等......
    private CmdI_GetADlist mCmdGetADlist;	
    
    private ArrayList<CmdRespMetadata_adinfo> adlist;
    private CmdRespMetadata_modelinfo currentModelinfo;
    
    private int  currentServiceType;
    private long shopid;
    private String userCityId;		//城市号
    private String userAddress;		//用户地址
    private double getLatitude;		//获取纬度
    private double getLongitude;		//用户经度
    
	private long  currentModelid;		//选择的 锁型号id
	
	/**
	 * The voice and image payload fields are filled in doWidgetBottomBtnClicked right before
	 * procCmdApplyMyserviceLoad reads them into the request.
	 */
	private  String svyynote_data;		//语音消息的 base64
	private  String svyynote_ext;		//语音消息的 后缀名
	private  String svimg_data;		//图片信息的 base64
	/**
	 * Used both as the extension of the camera output file and as the image extension sent with
	 * the order.
	 */
	private  static String svimg_ext = "jpg";		//图片信息的 后缀名

	private MyAdGallery  myAdGallery;
	
private ImgCacheManage  mImgCacheManage;		//图片缓存类
private 	ImgLoader    mImgLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_input);
		// Restores the camera target Uri if the activity was recreated while the camera app was in
		// front; otherwise the camera branch of onActivityResult would have no path to read.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}
	
	@Override
	public void onCmdDataServiceConnected() {
		// Order matters: the commands and mMsgHandler must exist before LoadData sends the ad
		// request through them.
		readUserConfigdata();					//读取用户的配置数据
		createCmdList();
		LoadData();
	}
	
	private void readUserConfigdata() {
		
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

		// The handler holds only a weak reference to this activity, so a late network response
		// cannot keep a destroyed page alive.
		mMsgHandler = new OrderInputActivityHandler(this);

		mCmdGetADlist = new CmdI_GetADlist();
		mCmdGetADlist.setSeqidRange(65537, 131071);							//最大最小流水号限制
		mCmdGetADlist.setRespdataObj(new CmdRespI_GetADlist());
		mCmdGetADlist.setUserid(mUserBaseInfo.loginid);
		
		// Both commands use the same sequence-id bounds and the same login id, and both route
		// their responses to mMsgHandler.
		mCmdApplyMyservice = new CmdE_ApplyMyservice();
		mCmdApplyMyservice.setSeqidRange(65537, 131071);							//最大最小流水号限制
		mCmdApplyMyservice.setRespdataObj(new CmdResp_Common());
		mCmdApplyMyservice.setUserid(mUserBaseInfo.loginid);
		
		mImgCacheManage = new ImgCacheManage();
		mImgLoader = new ImgLoader();
	}

	private void LoadData() {
		// The extras must be read first, because every init method below branches on
		// currentServiceType and the contact form uses userAddress.
		getOutMyBundle();
		initPageElements();
		
		//获取广告数据列表
		procCmdGetADlistLoad();		
	}
	
	/**
	 * 获取 传入页面的 bundle 内的数据
	 */
    private void getOutMyBundle(){
        Intent intent = getIntent();
        if (intent != null) {
        	// Missing extras fall back to 0, 0.0 or null. A missing service type therefore opens
        	// the page as an install order.
        	currentServiceType = intent.getIntExtra("currentServiceType", 0);    
        	shopid = intent.getLongExtra("shopid", 0);    
        	userCityId = intent.getStringExtra("userCityId");
        	userAddress = intent.getStringExtra("userAddress");
        	getLatitude = intent.getDoubleExtra("getLatitude", 0.0);
        	getLongitude = intent.getDoubleExtra("getLongitude", 0.0);
        	
        	MyLoger.v(tag, "currentServiceType = "+currentServiceType+", shopid = "+shopid+", userCityId ="+userCityId);
        }
    }
	
	
	/**
	 * 初始化页面元素
	 */
	private void initPageElements() {    	
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);			//返回导航按钮
		navBtnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}				
		});

		ImageView  imgBtnLeft = (ImageView)findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);
		TextView txtBtnLeft = (TextView)navBtnLeft.findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);
		
		
		navBtnRight = (RelativeLayout)findViewById(R.id.navBtnRight);			//右导航按钮
		navBtnRight.setVisibility(View.INVISIBLE);
		
		TextView navTitle = (TextView)findViewById(R.id.navTitle);
		 // Same mapping used throughout: 1 is repair, 2 is open, and any other value, including
		 // the default 0, is install.
		 switch (currentServiceType) {
		case 1:
			navTitle.setText("修锁服务");
			break;
		case 2:
			navTitle.setText("开锁服务");
			break;
		default:
			navTitle.setText("装锁服务");
			break;
		}
		
		//顶部广告图片滚动控件
		myAdGallery = (MyAdGallery)findViewById(R.id.myAdGallery);
		// Starts empty so that a gallery click before the ads arrive fails the bounds check in
		// doMyGalleryPicClick.
		adlist = new ArrayList<CmdRespMetadata_adinfo>();
				
		initLayTopInstallLock();

		initLayTopRepairOrOpen();
		
		initLayMiddleContactInfo();

		initLayBottomFunctionBtns();
		
		initLayVoiceMsg();
		
		
		layBottomBtn = (WidgetBottomBtnView)findViewById(R.id.layBottomBtn);		
		// The bottom button is the only path to submitting; it goes through
		// doWidgetBottomBtnClicked, which validates the form first.
		layBottomBtn.initMyButtom(0, R.drawable.icon_button_tjgd,getResources().getString(R.string.submit_order));			//初始化底部按钮
		layBottomBtn.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {
			@Override
			public void onWidgetBottomBtnViewListenerClicked() {
				doWidgetBottomBtnClicked();
			}			
		});
		layBottomBtn.setFocusableInTouchMode(true);
	    
	    layLoading = (ViewGroup)findViewById(R.id.layLoading);		//loading层    
	    layLoading.setOnClickListener(null);	//拦截点击事件 防止点击到下一层视图
	    
	    // A no-argument Handler binds to the creating thread's looper; created here on the main
	    // thread, so its messages are handled on the UI thread.
	    uiHandler = new UIHandler();
	}
	
	
	/**
	 * 初始化-顶部装锁服务表单
	 */
	private void initLayTopInstallLock() {
		layTopInstallLock = (ViewGroup)findViewById(R.id.layTopInstallLock);
    	layOrderInputInstallTopModel = (ViewGroup)findViewById(R.id.layOrderInputInstallTopModel);
    	tvOrderInputInstallTopModel = (TextView)findViewById(R.id.tvOrderInputInstallTopModel);
    	tvOrderInputInstallTopModel.setHintTextColor(getResources().getColor(R.color.gray_cc));
    	
    	layInputInstallTopLockPic = (RelativeLayout)findViewById(R.id.layInputInstallTopLockPic);
    	// The model picture stays hidden until showUserSelectedLockModel has a model to show.
    	layInputInstallTopLockPic.setVisibility(View.GONE);
    	imgInputInstallTopLockPic = (MyImageView)findViewById(R.id.imgInputInstallTopLockPic);
    	
    	tvOrderInputInstallTopFee = (TextView)findViewById(R.id.tvOrderInputInstallTopFee);
    	
    	//等于0 为装锁服务
		if(currentServiceType == 0){
			layTopInstallLock.setVisibility(View.VISIBLE);	//显示
			layOrderInputInstallTopModel.setOnClickListener(this);		//选择-- 型号
		}else {
			layTopInstallLock.setVisibility(View.GONE);	//不显示
		}
	}
	
	
	/**
	 * 初始化-顶部 修锁  或者开锁上门
	 */
	private void initLayTopRepairOrOpen() {
		layTopRepairOrOpen = (ViewGroup)findViewById(R.id.layTopRepairOrOpen);
		tvInputTopRepairOrOpen = (TextView)findViewById(R.id.tvInputTopRepairOrOpen);
		tvInputTopRepairDeposit = (TextView)findViewById(R.id.tvInputTopRepairDeposit);
		
		//修锁服务
    	if(currentServiceType == 1){
    		tvInputTopRepairOrOpen.setText(getResources().getString(R.string.service_repair_lock));
    		layTopRepairOrOpen.setVisibility(View.VISIBLE);
    		
    		//修锁  押金
    		tvInputTopRepairDeposit.setText(GlobalUtils.MoneyFenToYuan(mCmdDataServiceBinder.getCfgInfo().svxsmoney, 0, 2, false));
    		
    	}else if(currentServiceType == 2){
    		tvInputTopRepairOrOpen.setText(getResources().getString(R.string.service_open_lock));
    		layTopRepairOrOpen.setVisibility(View.VISIBLE);
    		
    		//开锁 押金
    		tvInputTopRepairDeposit.setText(GlobalUtils.MoneyFenToYuan(mCmdDataServiceBinder.getCfgInfo().svksmoney, 0, 2, false));
    		
    	}else{
    		layTopRepairOrOpen.setVisibility(View.GONE);
    	}
	}
	
	
	/**
	 * 初始化-中部  联系人信息  表单
	 */
	private void initLayMiddleContactInfo() {
		etOrderInputContactName = (EditText)findViewById(R.id.etOrderInputContactName);
		edOrderInputContactPhone = (EditText)findViewById(R.id.edOrderInputContactPhone);
		tvOrderInputContactAdd = (TextView)findViewById(R.id.tvOrderInputContactAdd);
		
		etOrderInputContactName.setHintTextColor(getResources().getColor(R.color.gray_cc));
		edOrderInputContactPhone.setHintTextColor(getResources().getColor(R.color.gray_cc));
		tvOrderInputContactAdd.setHintTextColor(getResources().getColor(R.color.gray_cc));
		 
		//如果已经登录了。赋予初始值  名称和手机号码和地址
		if (isLogin() && mCmdDataServiceBinder!=null && mCmdDataServiceBinder.getUserInfo()!=null) {
			etOrderInputContactName.setText(mCmdDataServiceBinder.getUserInfo().nickname);
			edOrderInputContactPhone.setText(mCmdDataServiceBinder.getUserInfo().bindmobile);
			if (!TextUtils.isEmpty(userAddress)) {
				tvOrderInputContactAdd.setText(userAddress);
			}
		}
		
		// The address view is always clickable, whether or not it was prefilled, so the user can
		// change it in ChangeAddrActivity.
		tvOrderInputContactAdd.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化-底部 发送语音、发送图片  、查看图片  语音重录
	 */
	private void initLayBottomFunctionBtns() {
		layBtnFunctionLeft = (ViewGroup)findViewById(R.id.layBtnFunctionLeft);		//发送语音 语音重录
		layBtnFunctionLeft.setOnClickListener(this);
		imgBtnFunctionLeft = (ImageView)findViewById(R.id.imgBtnFunctionLeft);		//发送语音 语音重录
		tvBtnFunctionLeft = (TextView)findViewById(R.id.tvBtnFunctionLeft);		//发送语音 语音重录
		
		layBtnFunctionRight = (ViewGroup)findViewById(R.id.layBtnFunctionRight);		//拍照重拍  查看照片
		imgBtnFunctionRight = (ImageView)findViewById(R.id.imgBtnFunctionRight);		//拍照重拍  查看照片
		tvBtnFunctionRight = (TextView)findViewById(R.id.tvBtnFunctionRight);		//拍照重拍  查看照片
		
		//初始化底部按钮内容
		imgBtnFunctionRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_zp_1));		//初始化底部按钮内容
		tvBtnFunctionRight.setText(getResources().getString(R.string.send_photo_msg));
		tvBtnFunctionRight.setTextAppearance(this, R.style.tvOrderInputBtnFuncOk);
		
		layBtnFunctionRight.setOnClickListener(this);
		// Sets the left button and re-sets the right one from the current flags. At first load
		// both flags are false, so both show their "send" state.
		refreshLayBtnFunctions();
	}
	
	
	/**
	 * 初始化语音消息面板
	 */
	private void initLayVoiceMsg() {
		layVoiceMsg = (ViewGroup)findViewById(R.id.layVoiceMsg);
		
		imgVoiceMsgBg = (ImageView)findViewById(R.id.imgVoiceMsgBg);
		imgVoiceMsgBg.setOnClickListener(this);
		
		imgMotionVoiceMsg = (ImageView)findViewById(R.id.imgMotionVoiceMsg);
		
		// The voice animation starts during page setup, before the voice panel is shown.
		switchMotionVoiceMsg(true);
		
		
		imgVoiceMsgIcon = (ImageView)findViewById(R.id.imgVoiceMsgIcon);
		tvOrderInputVoiceMsgTip = (TextView)findViewById(R.id.tvOrderInputVoiceMsgTip);
		tvOrderInputVoiceMsgLeft = (TextView)findViewById(R.id.tvOrderInputVoiceMsgLeft);
		tvOrderInputVoiceMsgRight = (TextView)findViewById(R.id.tvOrderInputVoiceMsgRight);
		
		tvOrderInputVoiceMsgLeft.setOnClickListener(this);
		tvOrderInputVoiceMsgRight.setOnClickListener(this);
	}
	
	private void switchMotionVoiceMsg(boolean isStart){
		// The background is reassigned on every call before the cast. The cast only holds while
		// that resource is an animation-list drawable.
		imgMotionVoiceMsg.setBackgroundResource(R.drawable.anim_order_input_voice_msg);
		
		AnimationDrawable aniDrawable = (AnimationDrawable)	imgMotionVoiceMsg.getBackground();
		
		if (isStart) {
			aniDrawable.start();
		}else{
			aniDrawable.stop();
		}
	}
	
	
	
	
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
		// Only acts while the loading overlay is visible, which here means an order submit was
		// waiting on authentication. On success the submit is resent with the same stored fields;
		// on failure the overlay is just hidden.
		if (layLoading != null && layLoading.getVisibility() == View.VISIBLE) {
			if (_isSucess) {
				procCmdApplyMyserviceLoad();
			} else {
				layLoading.setVisibility(View.GONE);
			}
		}
	}
	
	
	
    
    private void finishMyPageWithAnimation(){
		// Reuses the launching intent and returns result code 1 with hasNewOrder=true, so the
		// caller can tell that an order was created.
		Intent intent = getIntent();
		intent.putExtra("hasNewOrder", true);
		
		setResult(1,intent);
		finish();
    }
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Stops any active recording and releases the player. Both calls do nothing when idle, so
		// this is safe when no recording or playback ever started.
		stop();
		stopPlayingVoiceMsg();
		super.onDestroy();
	}
	
	
	
	/**
	 * 获取  广告数据
	 */
	private void procCmdGetADlistLoad() {
		// Without a bound service nothing is requested and the gallery stays empty.
		if (mCmdDataServiceBinder != null) {
			long cacheValidtime;
			// Example: on the first load cacheValidtime is the current time, so nothing cached
			// earlier counts as valid. After a successful load, later instances pass
			// lastlogintime, so anything cached since the last login can be reused.
			if(!isFristLoaddata){
				cacheValidtime = System.currentTimeMillis();		//缓存时间为当前时间  (表示不使用缓存) 
			}else {
				 cacheValidtime = mUserBaseInfo.lastlogintime;
			}
		
			mCmdGetADlist.setCmdRequestUrl("http://server.example/ngjclientsvr.php?type=0");
			mCmdGetADlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
			// The ad query is keyed by the user's city and the service type, so each order type
			// gets its own ad set.
			Message cmdMsg = mCmdGetADlist.makeCmdRequestMessage(mMsgHandler, null, null, userCityId, currentServiceType, cacheValidtime);
			
			//从客户端数据缓存表中读取数据
				MsgCmdNetdataResp  msgCmdNetdataResp = mCmdGetADlist.getCache(getContentResolver(), cmdMsg);
				if (msgCmdNetdataResp == null) {
					mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
					MyLoger.i("cmddata", mCmdGetADlist.toRequestString());
				}else {
					//加载缓存的数据
					procCmdGetADlistResp(msgCmdNetdataResp);
				}		
		}
	}	
	
	/**
	 * 处理获取广告列表返回的消息
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdGetADlistResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		// checkMsgCmdResp decides whether this response belongs to the ad command. Returning false
		// lets OnMessageHandler offer the same response to the next parser.
		if (mCmdGetADlist.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdGetADlist.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdGetADlist.getRespdataObj().toString());
			
			// When the response code calls for re-authentication, false is returned and nothing is
			// shown; the base class handles the auth flow.
			if(isNeedProcAuth(((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode)){
				return false;
			}
			
			if(((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode == 0){
				if (((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).adlist!= null) {
					// The static flag is set only when the ad list is both successful and
					// non-null, so an empty or failed response keeps later loads bypassing the
					// cache.
					isFristLoaddata = true;
					adlist = ((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).adlist;
					myAdGallery.initMyAdGallery(adlist, mCmdDataServiceBinder, mMyApplication.getImgCacheManage(),mImgLoader);

					// The listener is attached after the gallery is filled, and it passes the
					// clicked index into adlist.
					myAdGallery.setOnMyAdGalleryListener(new MyAdGallery.MyAdGalleryListener() {
						
						@Override
						public void onMyGalleryPicClicked(int _position) {
							doMyGalleryPicClick(_position);
						}
					});
				}
			} else if (((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode == 3) {
			} else if (((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode == 19) {
			}
			
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * 用户 申请维修 购买等......
	 */
	private void procCmdApplyMyserviceLoad() {
		// Needs both the bound service and loaded user info. Without them nothing is sent and the
		// overlay does not appear.
		if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserInfo() != null) {
			// The visible overlay blocks touches while the request is pending. onProcAuthComplete
			// also uses it as the sign that a submit is in flight.
			layLoading.setVisibility(View.VISIBLE);
		
			mCmdApplyMyservice.setCmdRequestUrl("http://server.example/ngjclientsvr.php?type=0");
			mCmdApplyMyservice.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_CRYPTO_KEY");
			// Contact fields are read from the views at send time, while the voice, image and
			// model fields must already have been set by doWidgetBottomBtnClicked. When
			// onProcAuthComplete resends, the same stored values are sent again.
			Message cmdMsg = mCmdApplyMyservice.makeCmdRequestMessage(mMsgHandler, null, null,
					mCmdDataServiceBinder.getUserInfo().userid,currentServiceType,svyynote_data,svyynote_ext,
					svimg_data,svimg_ext,currentModelid,
					etOrderInputContactName.getText().toString(),edOrderInputContactPhone.getText().toString(),
					tvOrderInputContactAdd.getText().toString(),userCityId,getLatitude,getLongitude,shopid);
			mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
			MyLoger.i("cmddata", mCmdApplyMyservice.toRequestString());
		}
	}
	
	/**
	 * 处理请求下单返回的消息
	 * @param _msgCmdNetdataResp
	 * @return
	 */
	private boolean procCmdApplyMyserviceResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
		if (mCmdApplyMyservice.checkMsgCmdResp(_msgCmdNetdataResp)) {
			mCmdApplyMyservice.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdApplyMyservice.getRespdataObj().toString());
			
			if(isNeedProcAuth(((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode)){
				return false;
			}
			
			// On success the photo path and data are cleared before the page closes with a result
			// for the caller.
			if(((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode == 0){
				Toast.makeText(OrderInputActivity.this, "提交订单成功", Toast.LENGTH_SHORT).show();
				//提交下单成功，数据清空   返回上级页面
				localImgFilePath = null;
				svimg_data = null;
				finishMyPageWithAnimation();
			} else if (((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode == 3) {
			} else if (((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode == 19) {
			} else if (((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode == 7) {
				// Code 7: no locksmith is available at this location.
				Toast.makeText(OrderInputActivity.this, "您所在的位置暂无可以服务的锁匠", Toast.LENGTH_SHORT).show();
			} else if (((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode == 15) {
				// Code 15: the user has too many open orders.
				Toast.makeText(OrderInputActivity.this, "您下单的数量超过最大限制，请先完成原先的订单", Toast.LENGTH_SHORT).show();
			}else {
				// Any other unlisted code is shown in a dialog with the common error text.
				DialogUtil.showDialog(OrderInputActivity.this, "提交订单失败, "+MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common)mCmdApplyMyservice.getRespdataObj()).respcode),false);
			}
			
			// Reached by every branch except the re-auth one, so the overlay stays up only while
			// authentication is pending.
			layLoading.setVisibility(View.GONE);
			
			return true;
		}
		
		return false;		
	}
	
	
		
	/**
	 * 消息处理
	 * 
	 * @param _msg
	 */
	private void OnMessageHandler(Message _msg) {

		// Only messages with this what value carry a MsgCmdNetdataResp. Each response is tried on
		// the ad parser first and then on the order parser, and the first one that accepts it
		// stops the chain.
		if (_msg.what == 32770) {		//命令返回消息
			MsgCmdNetdataResp tmpCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", tmpCmdNetdataResp.toString());
				
				if (!procCmdGetADlistResp(tmpCmdNetdataResp)) {
					if (!procCmdApplyMyserviceResp(tmpCmdNetdataResp)) {

					}
				}
		}
	}

	/**
	 * 自定义内部handler类，用于接收系统内部消息
	 */
	static class OrderInputActivityHandler extends Handler {

		WeakReference<OrderInputActivity> mActivity;

		public OrderInputActivityHandler(OrderInputActivity activity) {
			mActivity = new WeakReference<OrderInputActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped silently.
			if (mActivity != null && mActivity.get()!=null) {
				mActivity.get().OnMessageHandler(msg);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatch compares view references, so every view handled here must have been bound and
		// given this listener during init.
		if (view == layOrderInputInstallTopModel) {
			doLayOrderInputInstallTopModel();
		}else if (view == tvOrderInputContactAdd) {
			doTvOrderInputContactAddClicked();
		}else if (view == imgVoiceMsgBg) {
			doImgVoiceMsgBgClicked();
		}else if (view == layBtnFunctionLeft) {
			dolayBtnFunctionLeftClicked();
		}else if (view == layBtnFunctionRight) {
			dolayBtnFunctionRightClicked();
		}else if (view == tvOrderInputVoiceMsgLeft) {
			doTvOrderInputVoiceMsgLeftClicked();
		}else if (view == tvOrderInputVoiceMsgRight) {
			doTvOrderInputVoiceMsgRightClicked();
		}
	}

	
	/**
	 * 广告图片点击跳转到广告详细界面
	 * @param _position
	 */
	private void doMyGalleryPicClick(int _position) {
		// The size check makes a click before the ads load, or past the end of the list, do
		// nothing.
		if (adlist!= null && adlist.size()>_position) {
			CmdRespMetadata_adinfo  adinfo =  adlist.get(_position);
			gotoMyWebView(adinfo);
		}
	}
	
	
	/**
	 * 跳转到webview页面
	 * @param _adinfo
	 */
	private void gotoMyWebView(CmdRespMetadata_adinfo _adinfo) {
		 Intent intent = new Intent();
         intent.setClass(OrderInputActivity.this, MyWebView.class);
         intent.putExtra("url", _adinfo.adurl);
         intent.putExtra("title", _adinfo.title);		//标题
         startActivity(intent);
	}
	
    
    
	/**
	 * 跳转到型号列表页面
	 */
	private void doLayOrderInputInstallTopModel() {
        Intent intent = new Intent();
        intent.setClass(OrderInputActivity.this, LockBrandListActivity.class);
        intent.putExtra("userCityId", userCityId);
        // The returned model is read only when LockBrandListActivity returns result code 1.
        startActivityForResult(intent, intFlagSelectModel);
	}
	
	/**
	 * 地址信息  点击
	 */
	private void doTvOrderInputContactAddClicked() {
        Intent intent = new Intent();
        intent.setClass(OrderInputActivity.this, ChangeAddrActivity.class);
        // Passes the current city so the address page can start there; the new city id comes back
        // in the result.
        intent.putExtra("selectedCityName", mUserSettingInfo.currcity_name);
        intent.putExtra("selectedCityId", userCityId);
        startActivityForResult(intent, intFlagChangeAddr);
	}
	
	/**
	 * 语音信息背景  点击
	 */
	private void doImgVoiceMsgBgClicked() {
	}
	

	/**
	 * 发送语音  语音已录制按钮
	 */
	private void dolayBtnFunctionLeftClicked() {
		// The left button toggles: once a recording exists it plays it back, and otherwise it
		// starts a new AMR recording. In both cases the voice panel opens, with labels chosen by
		// showMyLayVoiceMsg.
		if (boolFlagIsRecorded) {
			//播放录音
			playVoiceMsg();
			
		}else{
			mFlag = FLAG_AMR;
			record();
		}
		
		showMyLayVoiceMsg();
	}
	
	
	/**
	 * 播放录音
	 */
	private void playVoiceMsg(){
		MyLoger.v(tag, ">>>播放录音: localAudioFilePath = "+localAudioFilePath);
		// Does nothing without a recorded path. Any earlier player is released first, so repeated
		// taps never leave two players running.
		if (!TextUtils.isEmpty(localAudioFilePath)) {
	        stopPlayingVoiceMsg();
	        mPlayer = new MediaPlayer();
	        try {
	        	mPlayer.setDataSource(localAudioFilePath);
	        	mPlayer.prepare();
	        	mPlayer.start();
	        } catch (IOException e) {
	        	MyLoger.v(tag, "prepare() failed");
	        }
		}
	}
	
	
	/**
	 * 关闭播放录音
	 */
	private void stopPlayingVoiceMsg(){
		 // Releases rather than stops, so mPlayer must be recreated before the next playback.
		 if (mPlayer != null) {
		       mPlayer.release();
		       mPlayer = null;
		 }
	}
	
	
	private void showMyLayVoiceMsg(){
		// Recorded state shows the playback icon with "close" and "record again". Unrecorded state
		// shows the recording icon and tip with "cancel" and "finish".
		if (boolFlagIsRecorded) {
			imgVoiceMsgIcon.setImageResource(R.drawable.icon_ly_bf);
			tvOrderInputVoiceMsgTip.setVisibility(View.GONE); 
			
			tvOrderInputVoiceMsgLeft.setText(getResources().getString(R.string.record_close));
			tvOrderInputVoiceMsgRight.setText(getResources().getString(R.string.record_again));
		}else{
			imgVoiceMsgIcon.setImageResource(R.drawable.icon_ly_ly);
			tvOrderInputVoiceMsgTip.setVisibility(View.VISIBLE); 
			
			tvOrderInputVoiceMsgLeft.setText(getResources().getString(R.string.record_cancel));
			tvOrderInputVoiceMsgRight.setText(getResources().getString(R.string.finish_talking));
		}
		
		layVoiceMsg.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭 语言面板--- “取消” “关闭” 按钮
	 */
	private void doTvOrderInputVoiceMsgLeftClicked() {
		// When recorded, "close" only hides the panel and stops playback, and the recording is
		// kept. Otherwise "cancel" stops the recorder and leaves no recording flagged.
		if (boolFlagIsRecorded) {
			
			layVoiceMsg.setVisibility(View.GONE);  
			stopPlayingVoiceMsg();
		}else{
			//取消
			layVoiceMsg.setVisibility(View.GONE);  
			stop();
			boolFlagIsRecorded = false;
			refreshLayBtnFunctions();
		}
	}

	/**
	 * 关闭 语言面板--- “重录”  “结束”  按钮
	 */
	private void doTvOrderInputVoiceMsgRightClicked() {
		// "Record again" only clears the flag; no recording starts until the left button is tapped
		// again. The old file path is kept but is not sent, because submit checks the flag.
		if (boolFlagIsRecorded) {
			//再次录音按钮，  按钮内容变为“发送语音消息”  “UI变为录音状态”
			layVoiceMsg.setVisibility(View.GONE);  
			boolFlagIsRecorded = false;
			refreshLayBtnFunctions();
		}else {
			layVoiceMsg.setVisibility(View.GONE);  
			// Read before stop() resets mState. A recording counts as done only if the recorder
			// had actually started, so a failed start leaves the flag false.
			boolFlagIsRecorded = mState != -1;
			stop();
			refreshLayBtnFunctions();
		}
	}
	
	
	/**
	 * 拍照重拍按钮  点击
	 */
	private void dolayBtnFunctionRightClicked() {
		// With a photo, the right button opens the full-size view. Otherwise it offers the camera
		// or album choice.
		if (boolFlagIsHavePic) {
			//查看照片
			if (!TextUtils.isEmpty(localImgFilePath)) {
				gotoBigPicView();
			}
			
		} else {
			//拍照重拍
			showSelectPicResource();
		}
	}	
	
	
	private void refreshLayBtnFunctions(){
		// Guards calls made before initLayBottomFunctionBtns has bound the views.
		if (imgBtnFunctionLeft == null) {
			return;
		}
		if (boolFlagIsRecorded) {
			imgBtnFunctionLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_ly_2));		//发送语音 语音重录
			tvBtnFunctionLeft.setText(getResources().getString(R.string.replay_reord));
		} else {
			imgBtnFunctionLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_ly_1));		//发送语音 语音重录
			tvBtnFunctionLeft.setText(getResources().getString(R.string.send_voice_msg));
		}
		
		if (boolFlagIsHavePic) {
			imgBtnFunctionRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_zp_2));		//拍照重拍  查看照片
			tvBtnFunctionRight.setText(getResources().getString(R.string.view_photo));
		}else {
			imgBtnFunctionRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_zp_1));		//拍照重拍  查看照片
			tvBtnFunctionRight.setText(getResources().getString(R.string.send_photo_msg));
		}
	}
	
	
	/**
	 * 立即下单 点击
	 */
	private void doWidgetBottomBtnClicked() {
		// Submitting runs only after validation. It then fills the model id, image and voice
		// fields in that order and sends the order.
		if (checkUserInput()) {
			// The model id is sent only for install orders; every other type sends 0.
			if (currentServiceType == 0 && currentModelinfo != null) {		//装锁服务
				currentModelid = currentModelinfo.modelid;
			}else{
				currentModelid = 0;
			}
			
			//发送消息图片
			if (currentServiceType  == 1 && !TextUtils.isEmpty(localImgFilePath)) {
				svimg_data = MyCommanFunc.getOutImageBase64FromFilePath(localImgFilePath);
			}else{
				svimg_data = null;
				localImgFilePath = null;
			}

			//语音消息的 base64
			if (boolFlagIsRecorded) {
				if (mFlag == FLAG_WAV) {
					svyynote_ext = "wav";
				}else if (mFlag == FLAG_AMR) {
					svyynote_ext = "amr";
				}
				// If encoding fails, the stack trace is printed and the order is still sent with
				// whatever svyynote_data already held.
				try {
					svyynote_data = MyCommanFunc.encodeBase64File(localAudioFilePath);			//将音频文件转为base64
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				svyynote_data = null;
			}

			procCmdApplyMyserviceLoad();
		}
	}
	
	/**
	 * 检查填写的表单信息
	 * @return
	 */
	private boolean checkUserInput(){
		// Checks run in form order and stop at the first failure, so only one toast is shown. The
		// lock model is required only for install orders.
		if (TextUtils.isEmpty(etOrderInputContactName.getText().toString())) {
			Toast.makeText(OrderInputActivity.this, "请输入联系人", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(edOrderInputContactPhone.getText().toString())) {
			Toast.makeText(OrderInputActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(tvOrderInputContactAdd.getText().toString())) {
			Toast.makeText(OrderInputActivity.this, "请选择联系地址", Toast.LENGTH_SHORT).show();
		}else if (currentServiceType == 0 && currentModelinfo == null){		//装锁服务，有锁匠的锁型号
			Toast.makeText(OrderInputActivity.this, "请选择门锁型号", Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}
	
	/**
	 * 选择图片资源  弹出框
	 */
	private void showSelectPicResource(){
		mySelectOptionView = (MySelectOptionView)findViewById(R.id.mySelectOptionView);
		arrOptions = getResources().getStringArray(R.array.arr_select_pic_resource);
		// Option indexes follow the order of arr_select_pic_resource; doOptionBtnPressed treats 0
		// as camera and 1 as album.
		mySelectOptionView.initMySelectOptionView(arrOptions, "取消");
		mySelectOptionView.setVisibility(View.VISIBLE);
		
		mySelectOptionView.setOnMySelectOptionViewListener(new MySelectOptionView.MySelectOptionViewListener() {
			@Override
			public void onOptionBtnPressed(int _btnIndex) {
				doOptionBtnPressed(_btnIndex);
			}
			@Override
			public void onCancelBtnPressed() {
				//重点-- 视图在invisible 与> gone 之间  ------  invisible时  还存在与VISIBLE
				mySelectOptionView.setVisibility(View.GONE);
			}
		});
	}
	
	private void  doOptionBtnPressed(int _btnIndex){
		// The option view is hidden before either action, and any index other than 0 or 1 only
		// hides it.
		mySelectOptionView.setVisibility(View.GONE);
		
		if (_btnIndex==0) {
			//拍照
			getImageFromCamera();
			
		} else if (_btnIndex==1) {
			//从相册中选择
			getImageFromAlbum();
		}
	}
	
	/**
	 * 拍照获取图片
	 */
	private void getImageFromCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
		// The target file is created with the jpg extension and kept in fileUri, because a camera
		// given EXTRA_OUTPUT writes there and the result is read back from this field.
		fileUri = MyCommanFunc.getOutputMediaFileUri(OrderInputActivity.this, svimg_ext); // create a file to save the image
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
		startActivityForResult(intent, intFlagImgFromCamera);
	}
	
	/**
	 * 从相册中获取图片
	 */
	private void getImageFromAlbum(){
    	Intent intent = new Intent(Intent.ACTION_PICK);
    	// Any image type may be picked. The returned content Uri is turned into a file path in
    	// onActivityResult.
    	intent.setType("image/*");
    	startActivityForResult(intent, intFlagImgFromAlbum);
	}
	
    /**
     * 跳转到大图浏览页面
     */
    private void gotoBigPicView() {
    	MyLoger.v(tag, ">>>跳转到大图页面");
        Intent intent = new Intent();
        intent.setClass(OrderInputActivity.this, CommBigPicView.class);
        intent.putExtra("pageFlag",1);
        // The local file path is passed directly as the picture source.
        intent.putExtra("normalPicUrlString", localImgFilePath);
        startActivityForResult(intent, intFlagBigPicView);
    }
	
    
	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = "+requsetCode+", resultCode ="+resultCode);	
		// Each branch checks its own request code. The model and address branches need result code
		// 1, while the image branches accept anything that is not RESULT_CANCELED.
		if (requsetCode == intFlagSelectModel && resultCode==1) {
			Bundle getData = intent.getExtras(); 
			if (getData != null) {
				CmdRespMetadata_modelinfo  modelinfo = (CmdRespMetadata_modelinfo) getData.getSerializable("modelinfo");
				if (modelinfo != null) {
					currentModelinfo = modelinfo;
					showUserSelectedLockModel();
				}
			}
		}
		
		//地址选择返回: 地址、城市号和经纬度随订单提交
		if (requsetCode == intFlagChangeAddr && resultCode==1) {
			// The address text, city id and coordinates are replaced together and all of them are
			// sent with the order.
			tvOrderInputContactAdd.setText(intent.getStringExtra("note"));
			userCityId = intent.getStringExtra("cityId");
			getLatitude = intent.getDoubleExtra("lat", 0);
			getLongitude = intent.getDoubleExtra("lng", 0);
		}
		
		//拍照返回
		if (requsetCode == intFlagImgFromCamera && resultCode != RESULT_CANCELED) {
			// The path comes from the saved fileUri, because the camera returns no data when
			// EXTRA_OUTPUT is set.
			localImgFilePath = fileUri.getPath();
			MyLoger.v(tag, "拍照页面返回 localImgFilePath ="+localImgFilePath);	
			boolFlagIsHavePic = true;
			refreshLayBtnFunctions();
		}
		
		//相册返回  
		if (requsetCode == intFlagImgFromAlbum && resultCode != RESULT_CANCELED) {			
			if (intent != null) {
				// fileUri is overwritten with the album Uri. A photo counts as attached only if
				// that Uri resolves to a non-empty path.
				fileUri = intent.getData();		//相册中的图片 url
				if (fileUri != null) {
					localImgFilePath =MyCommanFunc.getOutFilePathFromUrl(OrderInputActivity.this, fileUri);
					if (!TextUtils.isEmpty(localImgFilePath)) {
						boolFlagIsHavePic = true;
						refreshLayBtnFunctions();
						MyLoger.v(tag, "相册页面返回  localImgFilePath ="+localImgFilePath);	
					}
				}
			}
		}
		
		//大图页面返回
		if (requsetCode == intFlagBigPicView && resultCode != RESULT_CANCELED) {
				MyLoger.v(tag, "大图页面返回  localImgFilePath ="+localImgFilePath);	
				// When the full-size view asks to change the picture, the photo is dropped, so the
				// right button goes back to offering capture.
				Boolean needChangePic = intent.getBooleanExtra("needChangePic", false);
				if (needChangePic) {
					boolFlagIsHavePic = false;
					localImgFilePath = null;
					refreshLayBtnFunctions();
				}
		}

	}
	
	
	private void showUserSelectedLockModel(){
		if (currentModelinfo != null) {
			tvOrderInputInstallTopModel.setText(currentModelinfo.modelname);
			imgInputInstallTopLockPic.setImageDrawable(getResources().getDrawable(R.drawable.default_img_280_280));
			// A default image is shown first and the model's small image is loaded over it through
			// the loader and this page's cache.
			imgInputInstallTopLockPic.procImgLoader(mCmdDataServiceBinder, mImgLoader , mImgCacheManage, currentModelinfo.modelimg_s, 1.0);
			layInputInstallTopLockPic.setVisibility(View.VISIBLE);
			
			// ckprice is divided by 100 before display.
			tvOrderInputInstallTopFee.setText(String.valueOf(currentModelinfo.ckprice/100));
		}
	}
	
	
	////////////////////////////////////////////////////////////
	// 录音逻辑代码块
	////////////////////////////////////////////////////////////
	/**
	 * 开始录音
	 */
    private void record() {

    	// Starting while a recording is active is refused with code 1002, which the panel comment
    	// calls "recording in progress", posted as a failure message.
    	if(mState != -1) {
    		Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putInt("cmd", CMD_RECORDFAIL);
			b.putInt("msg" , 1002);		//正在录音中
			msg.setData(b);
			uiHandler.sendMessage(msg);
			return;
    	}
		// Stays -1 if mFlag matches neither recorder, and that value is then reported as a
		// failure.
		int mResult = -1;
    	switch (mFlag) {
		
		case FLAG_AMR:{
			MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
			mResult = mRecord_2.startRecordAndFile();
			
			break;
		}
    		
		case FLAG_WAV:{
			AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
			mResult = mRecord_1.startRecordAndFile();
			
			break;
		}
		default:
			break;
		}
    	
		
		// 1000 means the recorder started. Only then does the timer thread run and mState take the
		// recorder's flag; any other result is posted as a failure and mState stays -1.
		if(mResult == 1000) {		//开始录音成功
			uiThread = new UIThread();
			new Thread(uiThread).start();
			mState = mFlag;
		} else {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("cmd", CMD_RECORDFAIL);
			b.putInt("msg" , mResult);
			msg.setData(b);
			uiHandler.sendMessage(msg);
		}
    } 
    
    /**
     * 停止录音
     */
    private void stop() {
    	// Stops the recorder named by mState and records the matching file path. It then stops the
    	// timer and schedules CMD_STOP.
    	if (mState != -1) {
    		switch (mState) {
			case FLAG_WAV:{
				AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
				mRecord_1.stopRecordAndFile();
				localAudioFilePath = AudioFileFunc.getWavFilePath();
				break;
			}
			case FLAG_AMR:{
				MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
				mRecord_2.stopRecordAndFile();
				localAudioFilePath = AudioFileFunc.getAMRFilePath();
				break;
			}

			default:
				break;
			}
    		
			if(uiThread != null)
				uiThread.stopThread();
			if(uiHandler != null)
				uiHandler.removeCallbacks(uiThread);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("cmd", CMD_STOP);
			b.putInt("msg", mState);
			msg.setData(b);
			// The stop message is delayed by one second and carries the old mState, because mState
			// is reset to -1 right after.
			uiHandler.sendMessageDelayed(msg, 1000);
    		mState = -1;
    	}
    }
    
    
    
    /**
     * 录音计时线程
     *
     */
    class UIThread implements Runnable {
    	/**
    	 * mTimeMill counts whole seconds. vRun is cleared by stopThread, which stop() calls.
    	 */
    	int mTimeMill = 0;
    	boolean vRun = true;
    	
    	public void stopThread() {
    		vRun = false;
    	}
		@Override
		public void run() {
			// vRun is checked after each post, so a stop that happens during the sleep still lets
			// one final tick be sent.
			while(vRun) {
				try {
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mTimeMill ++;
				MyLoger.v("thread", "mThread........"+mTimeMill);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("cmd", CMD_RECORDING_TIME);
				b.putInt("msg", mTimeMill);
				msg.setData(b);
				uiHandler.sendMessage(msg);
			}
		}
    }
    
    
    
    /**
     * Runs on the main thread. It only logs recording ticks and failures, and on CMD_STOP it logs
     * the file size and sets localAudioFilePath to the file for the recorder type in the message.
     */
    class UIHandler extends Handler {
    	public UIHandler() {}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		MyLoger.v("MyHandler", "handleMessage......");
    		super.handleMessage(msg);
    		Bundle b = msg.getData();
    		int vCmd = b.getInt("cmd");
    		switch(vCmd) {
    		// The tick count is only logged; no view shows the elapsed time.
    		case CMD_RECORDING_TIME:
    			int vTime = b.getInt("msg");
    			MyLoger.v(tag, "正在录音中，已录制："+vTime+" s");
    			
    			break;
    		case CMD_RECORDFAIL:
    			int vErrorCode = b.getInt("msg");
    			String vMsg = ErrorCode.getErrorInfo(OrderInputActivity.this, vErrorCode);
    			MyLoger.v(tag, "录音失败："+vMsg);
    			
    			break;
    		case CMD_STOP:
    			int vFileType = b.getInt("msg");
    			
    			// Example: a message with msg=FLAG_AMR (1) reads the size from MediaRecordFunc and
    			// points localAudioFilePath at the AMR file.
    			switch (vFileType) {
				case FLAG_WAV:{
					AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
	    			long mSize = mRecord_1.getRecordFileSize();
	    			localAudioFilePath = AudioFileFunc.getWavFilePath();
	    			MyLoger.v(tag, "录音已停止.录音文件:" + AudioFileFunc.getWavFilePath() + "\n文件大小：" + mSize);
					break;
				}
					
				case FLAG_AMR:{
					MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
					long mSize = mRecord_2.getRecordFileSize();
					 localAudioFilePath = AudioFileFunc.getAMRFilePath();
	    			MyLoger.v(tag, "录音已停止.录音文件:" + AudioFileFunc.getAMRFilePath() + "\n文件大小：" + mSize);
					break;
				}
				default:
					break;
				}
    			
    			break;
    		}
    	}
    }
	
	
}
