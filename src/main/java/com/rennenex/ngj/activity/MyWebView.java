/*
 * Shows one web page whose address, title and share flag arrive as intent extras. Once the service
 * connects, it reads the extras, finds the views, appends the login pair to the URL when possible,
 * configures the WebView and loads the page. The bottom bar steps through web history or reloads
 * the page. Its arrow icons are redrawn to match the WebView's history after each finished page
 * and each arrow tap. Both the back key and the left navigation button close the screen with a
 * result instead of going back in history.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.sdk.utils.MyLoger;

public class MyWebView extends BaseActivity implements View.OnClickListener {
	/** 导航Bar左部按钮 */
	private RelativeLayout navBtnLeft;

	private TextView navTitle;
	private ProgressBar progressBar1;
	private WebView myWebView;

	private ImageView imgBottomBack, imgBottomForward, imgBottomRefresh,
			imgBottomShare;

	/**
	 * Filled from the intent extras url, title, titleimg and shareable; newUrl is the address
	 * actually loaded.
	 */
	private String getUrl, getTitle, getTitleImg, newUrl;
	private boolean isShareAble;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_web_view);
	}

	@Override
	public void onCmdDataServiceConnected() {
		getOutMyBundle();
		initPageElements();
		// A missing or empty URL leaves the WebView unconfigured, and the only visible change is
		// that the spinner is hidden.
		if (!TextUtils.isEmpty(getUrl)) {
			doWithTheUrl();
			initMyWebView();
			myWebView.loadUrl(newUrl);
		} else {
			Toast.makeText(MyWebView.this, "暂时无法取得网页地址",
					Toast.LENGTH_SHORT).show();
			progressBar1.setVisibility(View.GONE);
		}
	}

	private void doWithTheUrl() {
		newUrl = getUrl;
		if (mCmdDataServiceBinder != null && mUserBaseInfo != null) {
			// The login pair is appended only when the URL already has a query string. For
			// example, a URL ending in "?a=1" becomes "?a=1&uid=U&sid=S", where U and S are
			// mUserBaseInfo's uid and sid. A URL without "?", or a missing binder or user info,
			// leaves it unchanged.
			if (getUrl.lastIndexOf("?") != -1) {
				newUrl = getUrl + "&uid=" + mUserBaseInfo.uid + "&sid=" + mUserBaseInfo.sid;
			} else {
				newUrl = getUrl;
			}
		}
	}

	private void initPageElements() {
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.navBtnRight))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.txtBtnLeft)).setVisibility(View.VISIBLE);

		navTitle = (TextView) findViewById(R.id.navTitle);
		if (!TextUtils.isEmpty(getTitle)) {
			navTitle.setText(getTitle);
		} else {
			navTitle.setText("详情");
		}

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.VISIBLE);
		myWebView = (WebView) findViewById(R.id.myWebView);
		imgBottomBack = (ImageView) findViewById(R.id.imgBottomBack);
		imgBottomForward = (ImageView) findViewById(R.id.imgBottomForward);
		imgBottomRefresh = (ImageView) findViewById(R.id.imgBottomRefresh);
		imgBottomShare = (ImageView) findViewById(R.id.imgBottomShare);
		// The share icon only reflects the shareable extra; the click listener is attached either
		// way.
		if (isShareAble) {
			imgBottomShare.setImageResource(R.drawable.web_view_bottom_fx);
		} else {
			imgBottomShare.setImageResource(R.drawable.web_view_bottom_fx_no);
		}
		imgBottomBack.setOnClickListener(this);
		imgBottomForward.setOnClickListener(this);
		imgBottomRefresh.setOnClickListener(this);
		imgBottomShare.setOnClickListener(this);
	}

	private void getOutMyBundle() {
		Intent intent = getIntent();
		if (intent != null) {
			getUrl = intent.getStringExtra("url");
			getTitle = intent.getStringExtra("title");
			getTitleImg = intent.getStringExtra("titleimg");
			isShareAble = intent.getBooleanExtra("shareable", false);
			MyLoger.v("MyWebView", "getUrl = " + getUrl);
		} else {
			Toast.makeText(MyWebView.this, "无法打开网页", Toast.LENGTH_SHORT).show();
		}
	}

	private void initMyWebView() {
		myWebView.setBackgroundColor(0); // 设置背景色
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setBuiltInZoomControls(false); // 隐藏原生的缩放控件
		webSettings.setJavaScriptEnabled(true); // 设置使用够执行JS脚本
		webSettings.setSupportZoom(false);
		myWebView.setWebChromeClient(new MyWebChromeClient()); // 设置使支持alert弹窗
		// Starts from a blank page; the real address is loaded afterwards by
		// onCmdDataServiceConnected.
		myWebView.loadData("", "text/html", "UTF-8");

		myWebView.setWebChromeClient(new MyWebChromeClient());
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { // 在webview中打开链接
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the spinner shown at start or by the refresh button, and updates the arrow
				// icons now that history has changed.
				progressBar1.setVisibility(View.GONE);
				refreshBottomBtns();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a result rather than stepping back through web history,
		// which the bottom back arrow does instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gobacktoPrePage();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,
			int _errorCode) {

	}

	@Override
	public void onClick(View view) {
		if (view == navBtnLeft) {
			gobacktoPrePage();
		} else if (view == imgBottomBack) {
			imgBottomBackPressed();
		} else if (view == imgBottomForward) {
			imgBottomForwardPressed();
		} else if (view == imgBottomRefresh) {
			imgBottomRefreshPressed();
		} else if (view == imgBottomShare) {
			imgBottomSharePressed();
		}
	}

	private void gobacktoPrePage() {
		Intent intent = getIntent();
		if (intent != null) {
			// Result code 1, with the launching intent returned as the data.
			setResult(1, intent);
		}
		
		this.finish();
	}

	private void imgBottomBackPressed() {
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		}
		
		// Icons are redrawn here right away and again when the new page finishes loading.
		refreshBottomBtns();
	}

	private void imgBottomForwardPressed() {
		if (myWebView.canGoForward()) {
			myWebView.goForward();
		}
		
		refreshBottomBtns();
	}

	private void imgBottomRefreshPressed() {
		progressBar1.setVisibility(View.VISIBLE);
		myWebView.reload();
	}

	private void imgBottomSharePressed() {
		if (isShareAble && !TextUtils.isEmpty(getTitle)) {
			String newTitle = getTitle;
		}
	}

	/**
	 * Each arrow gets its enabled icon only when the WebView has history in that direction.
	 */
	private void refreshBottomBtns() {
		if (myWebView.canGoBack()) {
			imgBottomBack.setImageResource(R.drawable.web_view_bottom_fh);
		} else {
			imgBottomBack.setImageResource(R.drawable.web_view_bottom_fh_no);
		}

		if (myWebView.canGoForward()) {
			imgBottomForward.setImageResource(R.drawable.web_view_bottom_qj);
		} else {
			imgBottomForward.setImageResource(R.drawable.web_view_bottom_qj_no);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false leaves alert() to the WebView's default handling.
			return false;
		}
	}
}
