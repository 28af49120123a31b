/*
 * Shows the about page: it fills in the app version, opens the service agreement in MyWebView, and
 * offers to dial the customer service number. The views are wired only in
 * onCmdDataServiceConnected, not in onCreate. The click handlers read the agreement URL and phone
 * number from mCmdDataServiceBinder's config info, so both links do nothing while the binder or
 * its config is null. Placing a call takes two steps: a confirmation dialog, then
 * MyCommanFunc.gotoCallNumber.
 */
package com.rennenex.ngj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyCustomDialogTwoBtn;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the activity through a WeakReference, so a queued message cannot keep a finished
	 * activity in memory. Once the activity has been collected, get() returns null and the message
	 * is dropped.
	 */
	static class AboutUsActivityHandler extends Handler {
		WeakReference<AboutUsActivity> mActivity;

		public AboutUsActivityHandler(AboutUsActivity activity) {
			mActivity = new WeakReference<AboutUsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutUsActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.OnMessageHandler(msg);
			}
		}
	}

	private static String tag = "AboutUsActivity";

	private RelativeLayout navBtnLeft;

	private TextView tvUserAgreement;
	private TextView tvPhone;
	private TextView tvVersionNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the layout is set here; finding views and attaching listeners waits for the service
		// connection callback below.
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void onCmdDataServiceConnected() {
		// read parameters
		readUserConfigdata();

		createCmdList();
		// LoadData must run after createCmdList, following the callback's fixed order: read
		// config, build commands, then set up the page.
		LoadData();
	}

	private void readUserConfigdata() {
	}

	private void createCmdList() {
		MyLoger.i("cmddata", "Create cmd list !");

	}

	private void LoadData() {
		getOutMyBundle();
		initPageElements();
	}

	private void getOutMyBundle() {
		getIntent();
	}

	/**
	 * Sets up the nav bar with the left button shown and the right one hidden, registers this
	 * activity for the three clickable views, and fills in the version label.
	 */
	private void initPageElements() {
		navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);

		TextView txtBtnLeft = (TextView)findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		RelativeLayout navBtnRight = (RelativeLayout)findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);

		TextView navTitle = (TextView)findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.about_us_nav_title));

		tvUserAgreement = (TextView)findViewById(R.id.tvUserAgreement);
		tvPhone = (TextView)findViewById(R.id.tvPhone);
		tvUserAgreement.setOnClickListener(this);
		tvPhone.setOnClickListener(this);

		tvVersionNum = (TextView)findViewById(R.id.tvVersionNum);
		// Looks up this app's own package with flags 0. An empty or null versionName leaves the
		// layout's default text in place. NameNotFoundException is only printed, so the page still
		// opens.
		try {
			PackageInfo pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
			if (!TextUtils.isEmpty(pkg.versionName)) {
				tvVersionNum.setText(pkg.versionName);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {

	}

	@Override
	public void onClick(View view) {

		// Clicks are told apart by comparing the view with the stored field references, so these
		// fields must be set in initPageElements before any click arrives.
		if (view == navBtnLeft) {
			// Top Left Button Clicked !
			finish();

		} else if (view == tvUserAgreement) {
			tvUserAgreementClicked();

		} else if (view == tvPhone) {
			tvPhoneClicked();
		}

	}

	/**
	 * Opens MyWebView only when the binder, its config info and a non-empty servicerule URL are
	 * all present. The page receives the URL in the "url" extra and its heading in the "title"
	 * extra.
	 */
	private void tvUserAgreementClicked() {
		if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getCfgInfo() != null) {
			String urlServicerule = mCmdDataServiceBinder.getCfgInfo().servicerule;
			if (!TextUtils.isEmpty(urlServicerule)) {
				Intent intent = new Intent();
				intent.setClass(AboutUsActivity.this, MyWebView.class);
				intent.putExtra("url", urlServicerule);
				intent.putExtra("title", "服务协议");// 用户协议
				startActivity(intent);
			}
		}
	}

	private void tvPhoneClicked() {
		if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getCfgInfo() != null) {
			String servicetel = mCmdDataServiceBinder.getCfgInfo().servicetel;
			if (!TextUtils.isEmpty(servicetel)) {
				this.doPhoneClicked(servicetel);
			}
		}
	}

	/**
	 * The number is final so the anonymous positive-button listener can capture it. Only that
	 * button leads to a call; cancelling just dismisses the dialog.
	 */
	private void doPhoneClicked(final String _phoneNumber) {
		MyLoger.v(tag, ">>>>拨打电话");

		MyCustomDialogTwoBtn.Builder builder = new MyCustomDialogTwoBtn.Builder(AboutUsActivity.this);

		builder.setTitle("提示");
		builder.setMessage("是否拨打客户服务电话？");
		builder.setPositiveButton("确    定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				doCallPhoneNum(_phoneNumber);
			}
		});

		builder.setNegativeButton("取    消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void doCallPhoneNum(String _phoneNumber) {
		MyCommanFunc.gotoCallNumber(AboutUsActivity.this, _phoneNumber);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>>>>");
	}

	// ====================Handler Deal=========================//
	private void OnMessageHandler(Message _msg) {
		// For what == 32770 the payload is cast to MsgCmdNetdataResp and only logged. Every other
		// message code is ignored.
		switch (_msg.what) {
		case 32770:
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

			break;
		default:
			break;
		}
	}

	// Handle Key Down
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
