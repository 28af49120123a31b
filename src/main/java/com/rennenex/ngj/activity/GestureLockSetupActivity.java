/*
 * Records a new gesture pattern in two passes and saves it for the logged-in user. When the data
 * service connects, a logged-in user gets the title bar and pattern view; otherwise a dialog asks
 * them to log in first. The step field moves through STEP_1 to STEP_4 via updateView. A first
 * drawing of at least four cells is copied into choosePattern, and the view is cleared for a
 * second drawing. A matching second drawing is stored as a string in the "lock" preferences under
 * the user id, and the activity then finishes. On a mismatch, the wrong state is shown and later
 * drawings are compared against the same first pattern.
 */
package com.rennenex.ngj.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.ui.LockPatternView;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.util.ArrayList;
import java.util.List;

public class GestureLockSetupActivity extends BaseActivity implements
		LockPatternView.OnPatternListener,
		View.OnClickListener {

	private static final String TAG = "GestureLockSetupActivity";
	private LockPatternView lockPatternView;
	
	private TextView tvGestureLockHint;
	private RelativeLayout navBtnLeft;

	/**
	 * STEP_2 is transient: doSTEP_2 moves straight to STEP_3, so step never rests at 2.
	 */
	private static final int STEP_1 = 1; // NORMAL state,waiting for input.
	private static final int STEP_2 = 2; // NORMAL state, input finished, show
											// pattern.
	private static final int STEP_3 = 3; // NORMAL state, waiting for input
											// again.
	private static final int STEP_4 = 4; // NORMAL state, input again finished,
											// compare firstPattern with
											// second.
	private int step;
	/**
	 * Null means no first pattern yet; onPatternDetected uses this to tell a first drawing from a
	 * confirming one.
	 */
	private List<LockPatternView.Cell> choosePattern;
	/**
	 * Set by onPatternDetected just before step becomes STEP_4; doSTEP_4 reads it to decide
	 * between saving and showing an error.
	 */
	private boolean confirm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock_setup);
	}

	@Override
	public void onCmdDataServiceConnected() {
		if(!isLogin()){
			DialogUtil.showDialog(this, "请先登录", true);
		}else{
			initMyElements();
		}
	}

	/**
	 * initialize all elements from view.
	 */
	private void initMyElements() {

		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GestureLockSetupActivity.this.finish();
			}
		});
		
		ImageView imgBtnLeft = (ImageView) findViewById(R.id.imgBtnLeft);
		imgBtnLeft.setImageResource(R.drawable.button_title_fh);

		TextView txtBtnLeft = (TextView) navBtnLeft
				.findViewById(R.id.txtBtnLeft);
		txtBtnLeft.setVisibility(View.VISIBLE);

		RelativeLayout navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		navBtnRight.setVisibility(View.INVISIBLE);

		TextView navTitle = (TextView) findViewById(R.id.navTitle);
		navTitle.setText(getResources().getString(R.string.gesture_lock_nav_title));
		tvGestureLockHint = (TextView) findViewById(R.id.tvGestureLockHint);

		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		// Starting at STEP_1 resets choosePattern and confirm before the first drawing.
		step = STEP_1;
		
		updateView();
	}
	
	private void updateView(){
		switch (step) {
		case STEP_1:
			doSTEP_1();
			break;
		case STEP_2:
			doSTEP_2();
			break;
		case STEP_3:
			doSTEP_3();
			break;
		case STEP_4:
			doSTEP_4();
			break;
		}
	}
	
	private void doSTEP_1(){
		choosePattern = null;
		confirm = false;
		
		lockPatternView.clearPattern();
		lockPatternView.enableInput();
		tvGestureLockHint.setText(getResources().getString(R.string.gesture_lock_first));
	}

	/**
	 * Input is disabled and then re-enabled by doSTEP_3 within the same call, which clears the
	 * first pattern from the screen; the second hint is set after updateView returns.
	 */
	private void doSTEP_2() {
		lockPatternView.disableInput();
		step = STEP_3;
		updateView();
		tvGestureLockHint.setText(getResources().getString(R.string.gesture_lock_second));
	}
	
	private void doSTEP_3(){
		lockPatternView.clearPattern();
		lockPatternView.enableInput();
	}
	
	/**
	 * On a mismatch, step stays STEP_4 and choosePattern is kept, so the next valid drawing is
	 * compared with the first pattern again.
	 */
	private void doSTEP_4(){
		if (confirm) {
			lockPatternView.disableInput();
			saveGesturePwdByUserId();
			
			GestureLockSetupActivity.this.finish();
		} else {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			lockPatternView.enableInput();
		}
	}

	@Override
	public void onClick(View view) {
	}
	
	/**
	 * 保存本次手势密码，以UserId为key
	 * @return true为保存成功，false为保存失败
	 */
	private boolean saveGesturePwdByUserId() {
		// Returns false and writes nothing when the binder or user info is missing.
		boolean result = false;
		if (null != mCmdDataServiceBinder
				&& null != mCmdDataServiceBinder.getUserInfo()) {
			String strKey = String.valueOf(mCmdDataServiceBinder.getUserInfo().userid);
			SharedPreferences settings = getSharedPreferences("lock",
					Context.MODE_PRIVATE);
			// commit writes synchronously under the same userid key that GestureLockActivity
			// reads.
			settings.edit().putString(strKey,
					LockPatternView.patternToString(choosePattern)).commit();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			
			MyLoger.v("GestureLockSetupActivity", ">>>>手势密码设置成功, strKey = " + strKey);
			
			result = true;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		
		// Drawings under four cells are rejected without changing step, choosePattern or confirm.
		if (pattern.size() < 4) {
			Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG)
	            .show();;
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} 
		else {
			if(choosePattern == null){
				// Copied into a new list, so the stored first pattern is separate from the list
				// the view passes in.
				choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
				Log.d(TAG, "choosePattern size = " + choosePattern.size());
				step = STEP_2;
				updateView();
			}else{
				Log.d(TAG, "choosePattern size = " + choosePattern.size());
				Log.d(TAG, "pattern size = " + pattern.size());
				// The comparison is order-sensitive, so the confirming drawing must repeat the
				// cells in the same sequence.
				if (choosePattern.equals(pattern)) {
					Log.d(TAG, "pattern confirmed");
					confirm = true;
				} else {
					confirm = false;
				}
				step=STEP_4;
				updateView();
			}
		}
		
	}
	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
	}
}
