/*
 * Shows one or more large pictures full screen in an ImageSwitcher and pages between them with
 * drag gestures. The launching intent supplies a comma-separated list of paths or URLs and a
 * pageFlag. Once the command data service connects, the list is split into arrPicUrl. The picture
 * at position is then shown either straight from a local file or, for network pictures, requested
 * through ImgLoader. The image reply comes back on CommBigPicViewHandler and is decoded from its
 * cache file into the switcher, while the right nav button returns to the caller asking for a
 * changed picture.
 */
package com.rennenex.ngj.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.rennenex.ngj.R;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.ui.DragImageView;
import com.rennenex.ngj.ui.WidgetImagePositionDots;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdataResp;
import com.rennenex.sdk.utils.ImgUtils;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommBigPicView extends BaseActivity implements ViewSwitcher.ViewFactory {
	private static String tag = "CommBigPicView";
	/** 进度框 **/
	private ProgressDialog mWaitDialog;
	//图片多请求Loader
	private ImgLoader mImgLoader;

	//切换图片使用的Switcher
	private ImageSwitcher switcher;

	/** 当前图片位置 **/
	private int position = 0;

	//if pageFlag=1:normalPicUrlString is local ;else normalPicUrlString is network
	private int pageFlag;

	/**
	 * Raw comma-separated list read from the intent extra of the same name; when the extra is
	 * absent it stays null and arrPicUrl ends up empty.
	 */
	private String normalPicUrlString;

	/** 大图地址集合 **/
	private ArrayList<String> arrPicUrl;

	//顶部右侧导航按钮
	private TextView txtBtnRight;
	private ViewGroup navBtnLeft;
	//显示当前页码的控件
	private WidgetImagePositionDots myImagePositionDots;

	/** 手机的宽 **/
	private int window_width;

	/** 手机的高 **/
	private int window_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.comm_big_pic_view);
		// Only views are wired here; no picture data is read until onCmdDataServiceConnected, so
		// the switcher stays invisible until then.
		initMyPageElements();
	}
	@Override
	protected void onDestroy() {
		// Dismissing a showing progress dialog before the activity is destroyed keeps it from
		// outliving its window.
		if (mWaitDialog != null && mWaitDialog.isShowing())
			mWaitDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public void onCmdDataServiceConnected()
	{
		readUserConfigdata();
		// createCmdList must run before LoadData, because loading a network picture sends through
		// mImgLoader with mMsgHandler as its reply target.
		createCmdList();
		LoadData();
	}

	private void readUserConfigdata()
	{

	}

	//创建请求对象
	private void createCmdList()
	{
		MyLoger.i("cmddata", "Create cmd list !");
		mMsgHandler = new CommBigPicViewHandler(this);
		//图片下载请求
		mImgLoader = new ImgLoader();
		mImgLoader.setSeqidRange(65537, 131071);
		mImgLoader.setUserid(mUserBaseInfo.loginid);
	}

	//装载数据
	private void LoadData()
	{
		getOutMyBundle();
		doWithPicUrl();
		showImagesByPageFlag();
	}
	//取出附加的请求参数
	private void getOutMyBundle() {
		Intent intent = getIntent();
		// A missing pageFlag defaults to 0, which showImagesByPageFlag treats as network pictures.
		pageFlag = intent.getIntExtra("pageFlag", 0);
		normalPicUrlString = intent.getStringExtra("normalPicUrlString");
	}

	private void doWithPicUrl() {
		// Reusing the list clears earlier entries, so a repeated load does not append duplicates.
		if (arrPicUrl == null)
			arrPicUrl = new ArrayList<String>();
		else
			arrPicUrl.clear();
		if (normalPicUrlString != null) {
			// Example: "a.jpg,b.jpg" yields two entries at index 0 and 1, and a string with no
			// comma yields one; String.split drops trailing empty pieces, so "a.jpg," also gives
			// one entry.
			String[] tempArr = normalPicUrlString.split(",");
			if (tempArr != null && tempArr.length > 0) {
				for (int i = 0; i < tempArr.length; i++) {
					arrPicUrl.add(tempArr[i]);
				}
			}
		}

	}

	private void showImagesByPageFlag() {
		// Both paging handlers call back in here after moving position, so this is the one place
		// that shows the picture at the current position; an empty list only shows a toast and
		// leaves the switcher invisible.
		if (arrPicUrl != null && arrPicUrl.size() > 0) {
			switch (pageFlag) {
			case 1:// 本地大图
				startToLoadLocalPic();
				break;
			default:// 网络大图
				startToLoadNetWorkPic();
				break;
			}
		} else {
			Toast.makeText(this, "暂无大图", Toast.LENGTH_SHORT).show();
		}

	}
	//初始化页面元素
	@SuppressWarnings("deprecation")
	private void initMyPageElements() {
		navBtnLeft = (ViewGroup)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView txtBtnLeft = (TextView)findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		txtBtnRight = (TextView)findViewById(R.id.txtBtnRight);
		txtBtnRight.setText(getResources().getString(R.string.chage_picture));
		txtBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTxtBtnRightClicked();
			}
		});

		final TextView navTitle = (TextView)findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.view_picture));

		mWaitDialog = new ProgressDialog(this);

		// Screen size must be read before setFactory, because setting the factory makes the
		// switcher call makeView, which copies window_width and window_height into each
		// DragImageView.
		getScreenSize();
		myImagePositionDots = (WidgetImagePositionDots)findViewById(R.id.myImagePositionDots);
		switcher = (ImageSwitcher) findViewById(R.id.myImageSwitcher);
		switcher.setVisibility(View.INVISIBLE);
		switcher.setFactory(this);
	}

	//顶部导航按钮点击处理
	private void doTxtBtnRightClicked()
	{
		//将out附加参数带回去
		Intent intent = getIntent();
		// The caller's own intent is returned with result code 1 and needChangePic set, so the
		// caller can tell this exit from the left button, which finishes without setting a result.
		intent.putExtra("needChangePic", true);//变换图片
		setResult(1, intent);
		finish();
	}
	/**
	 * 获得屏幕高宽
	 */
	private void getScreenSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();
		MyLoger.v(tag, "获取可见区域高度" + ",window_width =" + window_width
				+ ", window_height =" + window_height);
	}

	/**
	 * 使用本地图片作为大图的填充
	 */
	private void startToLoadLocalPic() {
		switcher.setVisibility(View.VISIBLE);
		if (arrPicUrl != null && arrPicUrl.size() > 0) {
			String strPicUrl = arrPicUrl.get(position);
			// The placeholder is set first and then replaced by the drawable decoded from the
			// local path.
			switcher.setImageResource(R.drawable.default_img_720_360);
			switcher.setImageDrawable(Drawable.createFromPath(strPicUrl));
			// The dots widget receives the total count and the current zero-based position, for
			// example 3 and 1 when the second of three pictures is showing.
			myImagePositionDots.setCurrentSelectedPosition(arrPicUrl.size(), position);
			MyLoger.v(tag, "position=" + position);
		}
	}


	/**
	 * 使用网络图片作为大图的填充
	 */
	private void startToLoadNetWorkPic() {
		switcher.setVisibility(View.VISIBLE);
		mWaitDialog.show();
		if (arrPicUrl != null && arrPicUrl.size() > 0) {
			String strPicUrl = arrPicUrl.get(position);
			// Only the request is sent here; the switcher shows the placeholder until
			// procImgLoaderResp swaps in the downloaded picture.
			procImgLoaderSend(strPicUrl);
			switcher.setImageResource(R.drawable.default_img_720_360);
			myImagePositionDots.setCurrentSelectedPosition(arrPicUrl.size(), position);
			MyLoger.v(tag, "position=" + position);
		}
	}

	public void onDragImageViewChangeToPre() {
		// The current view is a DragImageView built by makeView; when a move is refused it is told
		// to spring back instead of paging.
		DragImageView mDragImageView =  (DragImageView) switcher.getCurrentView();

		if (arrPicUrl != null) {
			if (arrPicUrl != null && arrPicUrl.size() == 1) {
				Toast.makeText(this, "只有一张图片", Toast.LENGTH_SHORT).show();
				mDragImageView.goBackToLeft();
			}else {
				// Example: with three pictures at position 0, the toast appears and nothing
				// changes; at position 2 the index drops to 1 and the picture slides in from the
				// left.
				if (position > 0) {
					position--;
					switcher.setInAnimation(AnimationUtils.loadAnimation(this,
							android.R.anim.slide_in_left));
					switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
							android.R.anim.slide_out_right));
					showImagesByPageFlag();
				} else {
					Toast.makeText(this, "当前已是第一张图片", Toast.LENGTH_SHORT).show();
					mDragImageView.goBackToLeft();
				}
			}
		}
	}

	public void onDragImageViewChangeToNext() {
		DragImageView mDragImageView =  (DragImageView) switcher.getCurrentView();

		if (arrPicUrl != null) {
			if (arrPicUrl != null && arrPicUrl.size() == 1) {
				Toast.makeText(this, "只有一张图片", Toast.LENGTH_SHORT).show();
				mDragImageView.goBackToRight();
			} else {
				// The last valid index is size minus one, so with three pictures a drag at
				// position 2 is refused and one at position 1 moves to 2.
				if (position < arrPicUrl.size() - 1) {
					position++;
					switcher.setInAnimation(AnimationUtils.loadAnimation(this,
							R.anim.my_slide_in_right));
					switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
							R.anim.my_slide_out_left));
					showImagesByPageFlag();
				} else {
					Toast.makeText(this, "当前已是最后一张图片", Toast.LENGTH_SHORT).show();
					mDragImageView.goBackToRight();
				}
			}
		}
	}

	public void onDragImageViewPicSingleTap() {
		MyLoger.v(tag, "onPicSingleTap>>>>>");
	}

	private void procImgLoaderSend(String _imgurl)
	{
		if(mCmdDataServiceBinder == null) return;

		mWaitDialog.show();
		// mMsgHandler is passed as the reply target, so the response arrives through
		// CommBigPicViewHandler and then OnMessageHandler.
		Message cmdMsg = mImgLoader.makeRequestMessage(mMsgHandler, 0, 0, _imgurl, 1, true, -1, -1, true, false);
		mCmdDataServiceBinder.sendImgRequest(cmdMsg);
	}
	private boolean procImgLoaderResp(MsgImgNetdataResp _msgImgNetdataResp)
	{
		// Only an error of 0 replaces the picture, reading it from the cache file named in the
		// response; on any other error the placeholder stays, and the dialog is dismissed either
		// way.
		if(_msgImgNetdataResp.error == 0)
		{
			Drawable drawable = ImgUtils.File2Drawable(_msgImgNetdataResp.cachefilename, 0);
			switcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			switcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			switcher.setImageDrawable(drawable);
		}
		mWaitDialog.dismiss();
		return true;
	}

	@Override
	public View makeView() {
		// The switcher calls this factory for each of its child views; each DragImageView gets
		// this activity and the screen size, and its drag callbacks page through the list.
		DragImageView mDragImageView = new DragImageView(CommBigPicView.this);
		mDragImageView.setmActivity(CommBigPicView.this);
		mDragImageView.setScreen_H(window_height);
		mDragImageView.setScreen_W(window_width);
		
		mDragImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mDragImageView.setLayoutParams(new ImageSwitcher.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		mDragImageView.setOnDragImageViewListener(new DragImageView.DragImageViewListener() {

			@Override
			public void onPullToPre() {
				onDragImageViewChangeToPre();
			}

			@Override
			public void onPullToNext() {
				onDragImageViewChangeToNext();
			}

			@Override
			public void onPicSingleTap() {
				onDragImageViewPicSingleTap();
			}
		});
		
		return mDragImageView;
	}

	//消息处理
	private CommBigPicViewHandler mMsgHandler;
	/**
	 * Holds the activity only weakly, so a pending reply cannot keep a finished activity in
	 * memory; messages that arrive after it is collected are dropped.
	 */
	static class CommBigPicViewHandler extends Handler
	{
		WeakReference<CommBigPicView> mActivity;

		public CommBigPicViewHandler(CommBigPicView activity)
		{
			mActivity = new WeakReference<CommBigPicView>(activity);
		}

		@Override
		public void handleMessage(final Message msg)
		{
			if (mActivity == null || mActivity.get() == null)
				return;
			mActivity.get().OnMessageHandler(msg);
		}
	}

	/**
	 * 消息处理。
	 * @param _msg
	 */
	private void OnMessageHandler(Message _msg)
	{
		// 32770 carries a command response, which this screen only logs; 32769 carries an image
		// response, which is shown; other codes are ignored.
		if(_msg.what == 32770)
		{
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
		}
		else if(_msg.what == 32769)
		{
			MsgImgNetdataResp msgImgNetdataResp = (MsgImgNetdataResp)_msg.obj;
			MyLoger.d("imgrespdata", msgImgNetdataResp.toString());
			procImgLoaderResp(msgImgNetdataResp);
		}
	}

	//验证校验补充处理。isSucess:是否成功处理成正确的校验。_procSteps:校验的步骤标识。_errorCode正常成功时必须为0，如果不是0均是异常或错误情况
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode)
	{
	}
}
