/*
 * Shows a share screen whose only working control is a back button in the navigation bar. Once the
 * base class reports the command data service as connected, LoadData reads the launching intent
 * and sets up the bar: the back icon and label are shown, the right button is hidden and the title
 * comes from a string resource. The activity closes on a back-button click, or on a result for
 * request code 100 with result code 1 whose "isOk" extra is 1. The nested handler holds the
 * activity weakly and forwards messages to OnMessageHandler, which only logs replies with code
 * 32770.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

/**分享主界面*/
public class ShareActivity  extends BaseActivity

implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// Views are looked up here rather than in onCreate, so navBtnLeft stays null until the
		// service connects.
		LoadData();
	}

	// 本页面的实现
	private RelativeLayout navBtnLeft;	// 导航条左按键布局

	// 加载数据
	private void LoadData() {
		getOutMyBundle();
		initPageElements();
	}

	// 获取从界面传递过来的bundle
	private void getOutMyBundle() {
		getIntent();
	}

	// 初始化界面元素
	private void initPageElements() {
		// 设置navigation
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);
		ImageView imgBtnLeft = (ImageView)findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);
		TextView txtBtnLeft = (TextView)findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		RelativeLayout navBtnRight = (RelativeLayout)findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);

		TextView navTitle = (TextView)findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.share_title));
	}

	@Override
	public void onClick(View v) {
		// The comparison is by identity against the stored layout, so any other view using this
		// listener has no effect.
		if (v == navBtnLeft) {
			onNavBtnLeftClicked();
		}
	}

	private void onNavBtnLeftClicked() {
		finish();
	}

	// 静态handler类的实现，通过弱引用持有activity
	static class ShareActivityHandler extends Handler {
		WeakReference<ShareActivity> mActivity;

		public ShareActivityHandler(ShareActivity activity){
			mActivity = new WeakReference<ShareActivity>(activity);
		}

		@Override
        public void handleMessage(Message msg) {
			// Because only a weak reference is held, a queued message is dropped once the activity
			// has been collected.
			if(null != mActivity && null != mActivity.get()){
				mActivity.get().OnMessageHandler(msg);
			}
        }
    }
	
	// 事件处理方法
	private void OnMessageHandler(Message _msg) {
		switch(_msg.what) {
        case 32770:
            // 已经解析成功的网络命令应答数据
            MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
            MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
            break;
        default:
            break;
        }
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }// onKeyDown

	// 接收自动返回的请求
	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		if(requsetCode == 100 && resultCode == 1) {
			// A missing "isOk" extra defaults to 0, which leaves the activity open.
			int isOk=intent.getIntExtra("isOk", 0);
			if (isOk==1) {
				this.finish();
			}
		}
	}

	// 重载父类认证过程结束方法
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
		// nothing to do
	}
}
