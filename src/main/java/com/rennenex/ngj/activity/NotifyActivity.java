/*
 * Shows the full-screen start layout until the command data service connects, then routes the user
 * on and finishes. It first removes itself from the application's activity list and calls
 * closeActivity, passing false when the binder reports a login and true otherwise. It then opens
 * MainActivity or StartActivity to match.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.rennenex.ngj.R;

public class NotifyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.activity_start);
	}

	@Override
	public void onCmdDataServiceConnected() {

		mMyApplication.removeActivity(NotifyActivity.this);

		if (mCmdDataServiceBinder.getIsLogin()) {
			mMyApplication.closeActivity(false);
			Intent intent = new Intent(this, com.rennenex.ngj.activity.MainActivity.class);
			// If a MainActivity is already in the task, it is brought to the front instead of a
			// new one being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			mMyApplication.closeActivity(true);
			startActivity(new Intent(this, StartActivity.class));
		}

		this.finish();
	}

	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps,
			int _errorCode) {
	}

}
