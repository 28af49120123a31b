/*
 * Robolectric tests that drive the account screens against the stub server that TestEnv starts,
 * checking the texts a user sees and the state the data service binder keeps. setUp places the
 * device, creates a fresh CmdDataService and binder, and queues every AsyncTask in counters so the
 * SMS countdowns stand still until a test runs them. The app's own startActivity calls only queue
 * intents: started() takes the next one without creating it, TestEnv.next() creates it, and
 * receiveResult hands a child's result back to its parent. Each wait idles the main looper while
 * the stub server answers on other threads, and fails after 15 s.
 */
package com.rennenex.ngj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.resp.CmdRespA_Login;
import com.rennenex.ngj.ui.LockPatternView;
import com.rennenex.sdk.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Log in, register, reset and change the password, the agreement, gesture lock, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Random mobiles keep each registration off numbers the stub server may already know from an
	 * earlier test in the same JVM.
	 */
	private static final Random RND = new Random();
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty queue of held
	 * AsyncTask runnables.
	 */
	private final List<Runnable> counters = new ArrayList<>();

	@Before
	public void setUp() {
		TestEnv.setLocation(23.1291, 113.3240);
		// The stub server is started once per JVM, but each call builds a new service and binder,
		// so login state from another test is not carried over.
		TestEnv.startService();
		// The SMS counters (AsyncTasks) wait here until a test lets their time pass.
		ShadowPausedAsyncTask.overrideExecutor(counters::add);
	}

	// ---- helpers ----

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String newMobile() {
		// %08d pads to eight digits, so the result always has eleven characters: nextInt 4567
		// gives 13900004567.
		return String.format("139%08d", RND.nextInt(100000000));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialog() {
		// A dismissed dialog counts as none, and String.valueOf turns a null message into "null",
		// so the result is never null.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits for the dialog a step shows, checks it and closes it. */
	private static void expectDialog(String message) {
		try {
			// On the 15 s timeout, waitFor's error is replaced below by a comparison that shows
			// the message actually on screen.
			TestEnv.waitFor(message, () -> message.equals(dialog()));
		} catch (AssertionError e) {
			assertEquals(message, dialog());
		}
		// Dismissing matters because dialog() checks isShowing; otherwise a later expectDialog
		// with the same text would pass on this old dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private static void expectToast(String text) {
		// Only the latest toast is compared, so a toast followed by another before the wait checks
		// is missed.
		TestEnv.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The intent of the next activity the app asks for (not started). */
	private static Intent started(Class<?> expected) {
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the following intent; the one-slot array lets the lambda hand it out.
		TestEnv.waitFor(expected.getSimpleName(), () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** A run of the app from its launcher, up to the screen after the splash (the token is then held). */
	private static Intent launch(Class<?> after) {
		// The splash decides the next screen: CommSelectCity when nothing marks an earlier start,
		// GestureLockActivity once a pattern is set and the app was started before.
		TestEnv.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		return started(after);
	}

	/** LoginActivity as the home map opens it when nobody is logged in. */
	private static LoginActivity openLogin() {
		Intent intent = new Intent(app(), LoginActivity.class);
		// The city id is what a typed login saves as currcity_id, as logInFromTheHomeMap checks.
		intent.putExtra("userCityName", "广州");
		intent.putExtra("userCityId", "4401");
		return TestEnv.start(intent);
	}

	private static void tapLogin(LoginActivity login, String mobile, String pwd) {
		type(login, R.id.etUserName, mobile);
		type(login, R.id.etPassword, pwd);
		// Nothing is awaited here; callers wait for isFinishing or for a dialog.
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Requests the SMS code on the register/reset page and types the one the server sent. */
	private static void smsCode(RegistAndResetpwdActivity page, String mobile) {
		// The old code is read first so the wait below sees a freshly sent one even when this
		// mobile already got a code earlier in the test.
		String old = TestEnv.server().getLastSmsCode(mobile);
		type(page, R.id.etPhoneNum, mobile);
		page.findViewById(R.id.btnGetSmsCode).performClick();
		TestEnv.waitFor("sms code", () -> TestEnv.server().getLastSmsCode(mobile) != null && !TestEnv.server().getLastSmsCode(mobile).equals(old));
		type(page, R.id.etSmsCode, TestEnv.server().getLastSmsCode(mobile));
	}

	private static void submit(Activity page, String pwd, String confirm) {
		type(page, R.id.etPassword, pwd);
		type(page, R.id.etPasswordConfirm, confirm);
		// The same bottom button submits both the register and the reset form.
		page.findViewById(R.id.layWidgetBottomBtn).performClick();
	}

	/** Registers a new mobile from the login page; the page hands its result back to Login. */
	private static void register(LoginActivity login, String mobile, String pwd) {
		login.findViewById(R.id.btnRegister).performClick();
		RegistAndResetpwdActivity reg = TestEnv.next(RegistAndResetpwdActivity.class);
		smsCode(reg, mobile);
		submit(reg, pwd, pwd);
		TestEnv.waitFor("registered", reg::isFinishing);
		// The parent's onActivityResult runs only when the test delivers the child's result code
		// and intent itself.
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
	}

	/** Draws the pattern through the cells (0..8, row by row) with one finger. */
	private static void draw(Activity a, int... cells) {
		LockPatternView v = a.findViewById(R.id.lock_pattern);
		long t = SystemClock.uptimeMillis();
		// The loop runs cells.length + 1 times: DOWN on the first cell, MOVE on each later cell,
		// then UP on the last cell again, as Math.min clamps the index.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Cell c sits in column c % 3 and row c / 3 and is hit at its centre: for c = 5, x =
			// 2.5 * width / 3 and y = 1.5 * height / 3.
			float x = (c % 3 + 0.5f) * v.getWidth() / 3, y = (c / 3 + 0.5f) * v.getHeight() / 3;
			// Events are 10 ms apart, all with downTime t, so the view sees one gesture.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, y, 0);
			v.onTouchEvent(e);
			e.recycle();
		}
	}

	/** Sets the pattern on GestureLockSetupActivity, opened as the user info page opens it. */
	private static void setPattern(int... cells) {
		// The setup page asks for the pattern twice: the first draw switches the hint to the
		// second prompt, a matching second draw finishes the page.
		GestureLockSetupActivity setup = TestEnv.start(new Intent(app(), GestureLockSetupActivity.class));
		draw(setup, cells);
		assertEquals(setup.getString(R.string.gesture_lock_second), text(setup, R.id.tvGestureLockHint));
		draw(setup, cells);
		assertTrue(setup.isFinishing());
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
	}

	// ---- jobs ----

	@Test
	public void logInFromTheHomeMap() {
		LoginActivity login = openLogin();
		tapLogin(login, "13800138000", "123456");
		TestEnv.waitFor("login", login::isFinishing);
		// Result code 1 is what the home map receives for a successful login.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(login.isLogin());
		assertEquals("13800138000", TestEnv.binder().getUserBaseInfo().loginid);
		assertEquals(1, TestEnv.binder().getUserSettingInfo().autologin);
		assertEquals("4401", TestEnv.binder().getUserSettingInfo().currcity_id);
	}

	@Test
	public void registerWithAnSmsCode() {
		// The splash fetches the session token; the SMS and register requests sent from these
		// pages use it.
		launch(CommSelectCity.class);
		LoginActivity login = openLogin();
		login.findViewById(R.id.btnRegister).performClick();
		RegistAndResetpwdActivity reg = TestEnv.next(RegistAndResetpwdActivity.class);
		String mobile = newMobile();
		smsCode(reg, mobile);
		expectToast("短信验证码已发送，请注意查收");
		String code = TestEnv.server().getLastSmsCode(mobile);
		// A second request while the countdown runs shows a different toast and sends no new code,
		// as the later check of code shows.
		reg.findViewById(R.id.btnGetSmsCode).performClick();
		expectToast("验证码已发送，请等待查收");
		List<String> shown = new ArrayList<>();
		((TextView) reg.findViewById(R.id.tvBtnGetSmsCode)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
			public void onTextChanged(CharSequence t, int a, int b, int c) { shown.add(t.toString()); }
			public void afterTextChanged(Editable e) {}
		});
		// The held AsyncTask bodies run on this thread; the countdown updates they post are shown
		// when waitFor idles the main looper.
		counters.forEach(Runnable::run); // the 60 s pass
		TestEnv.waitFor("counter", () -> shown.contains("获取验证码"));
		assertTrue(shown.get(0), shown.get(0).startsWith("重新获取("));
		assertEquals(code, TestEnv.server().getLastSmsCode(mobile));
		submit(reg, "abc123", "abc123");
		TestEnv.waitFor("registered", reg::isFinishing);
		expectToast("注册成功！");
		assertEquals(1, shadowOf(reg).getResultIntent().getIntExtra("isOk", 0));
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		// reg.isLogin() reads the same login state the binder holds, so the registered mobile is
		// logged in without a typed login.
		assertTrue(reg.isLogin());
		assertEquals(mobile, TestEnv.binder().getUserBaseInfo().loginid);
		assertEquals("4401", TestEnv.binder().getUserSettingInfo().currcity_id); // the login page's city, as a typed login saves it
	}

	@Test
	public void resetAForgottenPassword() {
		launch(CommSelectCity.class);
		String mobile = newMobile();
		register(openLogin(), mobile, "first1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.btnForgetPwd).performClick();
		RegistAndResetpwdActivity reset = TestEnv.next(RegistAndResetpwdActivity.class);
		smsCode(reset, mobile);
		submit(reset, "second2", "second2");
		TestEnv.waitFor("reset", reset::isFinishing);
		expectToast("重置密码成功");
		// The reset page's result is not delivered, so the login page is still open and accepts
		// the new password.
		tapLogin(login, mobile, "second2");
		TestEnv.waitFor("login", login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
	}

	@Test
	public void readTheServiceAgreement() throws Exception {
		launch(CommSelectCity.class);
		openLogin().findViewById(R.id.btnRegister).performClick();
		RegistAndResetpwdActivity reg = TestEnv.next(RegistAndResetpwdActivity.class);
		reg.findViewById(R.id.txtBtnRight).performClick();
		MyWebView web = TestEnv.next(MyWebView.class);
		assertEquals("服务协议", text(web, R.id.navTitle));
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl();
		assertEquals(TestEnv.binder().getCfgInfo().servicerule, url);
		// The shadow WebView loads no page, so the test fetches the URL itself from the stub
		// server.
		try (java.io.InputStream page = new java.net.URL(url).openStream()) { // what the WebView shows
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>服务协议</h1>"));
		}
	}

	@Test
	public void changeThePassword() {
		launch(CommSelectCity.class);
		String mobile = newMobile();
		register(openLogin(), mobile, "first1");
		// Registering left the user logged in, so the change page is opened directly.
		ChangePwdActivity change = TestEnv.start(new Intent(app(), ChangePwdActivity.class));
		type(change, R.id.etOldPassword, "first1");
		type(change, R.id.etNewPassword, "second2");
		type(change, R.id.etPasswordConfirm, "second2");
		change.findViewById(R.id.layWidgetBottomBtn).performClick();
		TestEnv.waitFor("changed", change::isFinishing);
		expectToast("修改密码成功");
		assertEquals("second2", TestEnv.binder().getUserBaseInfo().loginpwd);
		LoginActivity login = openLogin();
		tapLogin(login, mobile, "second2");
		TestEnv.waitFor("login", login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
	}

	@Test
	public void logOutFromTheUserCentre() {
		TestEnv.login();
		Intent intent = new Intent(app(), UserCentreActivity.class);
		intent.putExtra("userCityName", "广州");
		intent.putExtra("userCityId", "4401");
		UserCentreActivity centre = TestEnv.start(intent);
		// The stub server returns this name for the catalogue user.
		assertEquals("测试用户", text(centre, R.id.tvUserName));
		centre.findViewById(R.id.layLogout).performClick();
		TestEnv.waitFor("logged out", centre::isFinishing);
		expectToast("注销成功！");
		assertFalse(centre.isLogin());
		assertEquals(0, TestEnv.binder().getUserSettingInfo().autologin);
		// The same intent opened again shows the not_login text, as the logout took effect for new
		// pages.
		UserCentreActivity again = TestEnv.start(intent);
		assertEquals(again.getString(R.string.not_login), text(again, R.id.tvUserName));
	}

	@Test
	public void gestureLockAsksForThePatternAtTheNextStart() {
		launch(CommSelectCity.class);
		TestEnv.login();
		setPattern(0, 1, 2, 5, 8);
		// the next start: a new process, the same data
		TestEnv.startService();
		// The pattern now makes the splash ask for the lock page instead of the city picker.
		GestureLockActivity lock = TestEnv.start(launch(GestureLockActivity.class));
		assertTrue(lock.isLogin());
		// The first four cells alone are refused with the error hint and open nothing.
		draw(lock, 0, 1, 2, 5);
		assertEquals(lock.getString(R.string.gesture_lock_error), text(lock, R.id.tvGestureLockHint));
		assertNull(shadowOf(app()).getNextStartedActivity());
		draw(lock, 0, 1, 2, 5, 8);
		started(MainActivity.class);
	}

	@Test
	public void gestureLockForgotAndOtherAccountLogOut() {
		TestEnv.login();
		setPattern(6, 3, 0, 4, 8);
		Intent fromStart = new Intent(app(), GestureLockActivity.class);
		GestureLockActivity lock = TestEnv.start(fromStart);
		lock.findViewById(R.id.tvForgetPwd).performClick();
		Intent login = started(LoginActivity.class);
		// Forgetting the pattern pre-fills the login page with the current mobile, logs out and
		// turns off autologin.
		assertEquals("13800138000", login.getStringExtra("getLoginid"));
		assertFalse(lock.isLogin());
		assertEquals(0, TestEnv.binder().getUserSettingInfo().autologin);
		LoginActivity page = TestEnv.start(login);
		assertEquals("13800138000", text(page, R.id.etUserName));
		tapLogin(page, "13800138000", "123456");
		TestEnv.waitFor("login", page::isFinishing);
		// The login's result goes to the lock page, which then opens the map.
		shadowOf(lock).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		started(MainActivity.class);

		// The same intent is reused, so the second lock page starts like the first.
		lock = TestEnv.start(fromStart);
		lock.findViewById(R.id.tvOtherAccount).performClick();
		login = started(LoginActivity.class);
		assertNull(login.getStringExtra("getLoginid"));
		assertFalse(lock.isLogin());
		// an account registered from there is logged in as by a typed login: the lock goes on, the next start is logged in
		page = TestEnv.start(login);
		String mobile = newMobile();
		register(page, mobile, "abc123");
		assertEquals(1, shadowOf(page).getResultCode());
		// Code 1 matches the result the login page set after the registration.
		shadowOf(lock).receiveResult(login, 1, shadowOf(page).getResultIntent());
		started(MainActivity.class);
		CommonUtils.isFirstTimeStartApp(app()); // the app was started before
		TestEnv.startService();
		// The registered account stays logged in across the restart, with the lock still on.
		assertTrue(TestEnv.<GestureLockActivity>start(launch(GestureLockActivity.class)).isLogin());
		assertEquals(mobile, TestEnv.binder().getUserBaseInfo().loginid);
	}

	// ---- rules ----

	@Test
	public void loginRefusesEmptyFieldsAndShowsAWrongPassword() {
		LoginActivity login = openLogin();
		tapLogin(login, "", "");
		expectDialog("请输入您的手机号码！");
		tapLogin(login, "13800138000", "");
		expectDialog("请输入您的密码！");
		// Both empty-field checks happen before any request, so no token was fetched.
		assertNull(TestEnv.binder().getTokenInfo()); // nothing sent
		tapLogin(login, "13800138000", "654321");
		expectDialog("登陆失败:密码不正确");
		assertFalse(login.isFinishing());
		assertFalse(login.isLogin());
	}

	@Test
	public void aLoginReplyThatIsNotAJsonObjectIsAParseError() {
		// Parsing returns -1 when the reply is not a JSON object.
		assertEquals(-1, new CmdRespA_Login().parserResponse("<html>502 Bad Gateway</html>"));
	}

	@Test
	public void registerRefusesEmptyFieldsATakenMobileAndAWrongCode() {
		launch(CommSelectCity.class);
		LoginActivity login = openLogin();
		login.findViewById(R.id.btnRegister).performClick();
		RegistAndResetpwdActivity reg = TestEnv.next(RegistAndResetpwdActivity.class);
		reg.findViewById(R.id.btnGetSmsCode).performClick();
		expectDialog("请输入您的手机号码！");
		// An empty mobile queues no countdown.
		assertTrue(counters.isEmpty());
		// 13800138000 already exists; the code is still sent, and the taken mobile is refused only
		// when submitting.
		smsCode(reg, "13800138000");
		submit(reg, "", "");
		expectDialog("请输入您的密码！");
		submit(reg, "abc123", "abc124");
		expectDialog("两次输入的密码不同！");
		submit(reg, "abc123", "abc123");
		expectDialog("注册失败, 用户已存在"); // 25
		// Running the held countdown enables the code button again, and idling delivers its
		// updates before the next request.
		counters.forEach(Runnable::run); // the counter runs down
		shadowOf(Looper.getMainLooper()).idle();
		String mobile = newMobile();
		smsCode(reg, mobile);
		String code = TestEnv.server().getLastSmsCode(mobile);
		type(reg, R.id.etSmsCode, "");
		submit(reg, "abc123", "abc123");
		expectDialog("请输入验证码！");
		// Any six-digit code other than the one sent; 000001 covers the case where the sent code
		// is 000000.
		type(reg, R.id.etSmsCode, code.equals("000000") ? "000001" : "000000");
		submit(reg, "abc123", "abc123");
		expectDialog("注册失败, 验证码不正确或已失效"); // 26
		assertFalse(reg.isFinishing());
		assertFalse(reg.isLogin());
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		TestEnv.login();
		ChangePwdActivity change = TestEnv.start(new Intent(app(), ChangePwdActivity.class));
		change.findViewById(R.id.layWidgetBottomBtn).performClick();
		// Empty fields are refused with a toast, not a dialog.
		assertEquals(change.getString(R.string.hint_change_password_old), ShadowToast.getTextOfLatestToast());
		type(change, R.id.etOldPassword, "654321");
		type(change, R.id.etNewPassword, "abcdef");
		type(change, R.id.etPasswordConfirm, "abcdef");
		change.findViewById(R.id.layWidgetBottomBtn).performClick();
		expectDialog("重置密码失败, 密码不正确"); // 9
		assertFalse(change.isFinishing());
		// The binder still holds the old password after a refused change.
		assertEquals("123456", TestEnv.binder().getUserBaseInfo().loginpwd);
		// The activity's own token copy is changed, so the next request carries a session id the
		// server does not know.
		change.mTokenInfo.sid = "expired"; // the server no longer knows the session
		change.findViewById(R.id.layWidgetBottomBtn).performClick();
		expectDialog("修改密码失败");
		// The waiting panel must be hidden again after the failure, or the page stays blocked.
		assertEquals(View.GONE, change.findViewById(R.id.layWaiting).getVisibility());
	}

	@Test
	public void gesturePatternNeedsFourPointsDrawnTheSameTwice() {
		TestEnv.login();
		GestureLockSetupActivity setup = TestEnv.start(new Intent(app(), GestureLockSetupActivity.class));
		draw(setup, 0, 1, 2);
		// Three cells are too few: a toast, and the hint stays at the first prompt.
		assertEquals(setup.getString(R.string.lockpattern_recording_incorrect_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(setup.getString(R.string.gesture_lock_first), text(setup, R.id.tvGestureLockHint));
		draw(setup, 0, 1, 2, 5);
		draw(setup, 0, 1, 2, 4);
		assertFalse(setup.isFinishing());
		// A second draw that differs saves nothing under the "lock" preferences.
		assertTrue(setup.getSharedPreferences("lock", 0).getAll().isEmpty());
		// The setup kept 0125 as the first pattern after the mismatch, so drawing it again
		// completes the setup.
		draw(setup, 0, 1, 2, 5);
		assertTrue(setup.isFinishing());
		// The pattern is stored as its cell digits, under key 10001.
		assertEquals("0125", setup.getSharedPreferences("lock", 0).getString("10001", null));
	}
}
