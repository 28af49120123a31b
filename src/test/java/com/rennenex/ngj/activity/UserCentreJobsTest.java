/*
 * Drives the user centre and the pages it opens through Robolectric against the test server,
 * checking what each page shows and, where it matters, what the server stores afterwards. Every
 * test reaches the centre through centre(), which first logs a new user in on the home map when no
 * test step has done so, so each test runs as a fresh user. Orders are made by sending commands
 * straight to the server in order(), then paid on the real pay page in pay(). A parent page only
 * sees what a child page changed once returnTo() hands it the child's result.
 */
package com.rennenex.ngj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rennenex.ngj.R;
import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.CmdD_GetUserinfo;
import com.rennenex.ngj.cmd.CmdE_ApplyMyservice;
import com.rennenex.ngj.cmd.CmdE_ConfirmMyserviceing;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.CmdF_FinishOrder;
import com.rennenex.ngj.cmd.resp.CmdRespD_GetUserinfo;
import com.rennenex.ngj.cmd.resp.CmdRespE_ConfirmMyserviceing;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.uiutils.PullDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The user centre and what it opens (profile, photo, messages, feedback, about us, share, mall), and the notification screen. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
	/**
	 * Held across the test so tearDown-free helpers such as text() and returnTo() can reach the
	 * application's shadow for started intents.
	 */
	private Application app;
	/**
	 * The new user's mobile as TestEnv.newUser returned it; tests expect it as the default
	 * nickname and use it as the order contact.
	 */
	private String mobile;
	/**
	 * Set by login(); null until then, which is how centre() knows it must log in first.
	 */
	private MainActivity home;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The position is set before the service starts, so anything that locates the device finds
		// this point.
		TestEnv.setLocation(23.1291, 113.3240);
		TestEnv.startService();
		// Answers come at once so the waitFor loops end quickly; tearDown puts back 3000 ms for
		// answers and 5000 ms for service.
		TestEnv.server().setAnswerDelayMs(0);
	}

	@After
	public void tearDown() {
		// The server delays and the static paid flag outlive the test, so they are reset here for
		// the tests that follow.
		TestEnv.server().setAnswerDelayMs(3000);
		TestEnv.server().setServiceDelayMs(5000);
		PayTask.setPaidForTest(false);
	}

	@Test
	public void userCentreShowsNameAndOrderCounts() {
		login();
		TestEnv.server().setServiceDelayMs(0); // a paid order is served at once and awaits confirmation
		// A day of auto-confirm (86400 s) keeps the served order waiting for the user's
		// confirmation for the whole test.
		TestEnv.server().setAutoConfirmSec(86400);
		// The first order is never paid and gives the wait-pay count of 1.
		order();
		long served = order(), done = order();
		pay(served);
		pay(done);
		// Finishing the second paid order moves it from waiting confirmation to waiting
		// evaluation, so each of the three counters ends at exactly 1.
		CmdF_FinishOrder f = new CmdF_FinishOrder();
		assertEquals(0, TestEnv.send(f, new CmdResp_Common(), h -> f.makeCmdRequestMessage(h, "", "", uid(), done)).respcode);

		UserCentreActivity c = centre();
		assertEquals(mobile, text(c, R.id.tvUserName)); // a new user's nickname is the mobile
		assertEquals("1", text(c, R.id.tvWaitPayNo));
		assertEquals("1", text(c, R.id.tvWaitConfirmNo));
		assertEquals("1", text(c, R.id.tvWaitPayEvaluate));
		MyImageView photo = c.findViewById(R.id.imgUserPhoto);
		// The photo loads asynchronously; its URL is compared only once loading has stopped.
		TestEnv.waitFor("photo", () -> !photo.getImgLoading());
		assertEquals(TestEnv.binder().getUserInfo().userphoto, photo.getImgUrl());
	}

	@Test
	public void editNicknameAndSex() {
		// No login() call here: centre() logs the new user in itself.
		UserCentreActivity c = centre();
		c.findViewById(R.id.layUserInfo).performClick();
		UserInfoActivity info = TestEnv.next(UserInfoActivity.class);
		assertEquals(mobile, text(info, R.id.tvNickName));
		info.findViewById(R.id.layNickName).performClick();
		SingleEditviewInputActivity edit = TestEnv.next(SingleEditviewInputActivity.class);
		assertEquals("修改昵称", text(edit, R.id.navTitle));
		edit.findViewById(R.id.btnSubmit).performClick(); // empty: refused
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.etUserInput)).setText("小王");
		edit.findViewById(R.id.btnSubmit).performClick();
		// Saving goes through the server, so the test waits for the page to close itself instead
		// of checking right after the click.
		TestEnv.waitFor("nickname saved", edit::isFinishing);
		// The info page learns the new nickname from the child's result, which Robolectric does
		// not deliver by itself.
		returnTo(info, edit);
		assertEquals("小王", text(info, R.id.tvNickName));

		info.findViewById(R.id.layUserSex).performClick();
		// The screen dump is also the failure message, so a wrong picker shows what was on screen.
		assertTrue(TestEnv.screen(info), TestEnv.screen(info).contains("[男] [女] [取消]"));
		ViewGroup options = info.findViewById(R.id.layForOptions);
		options.getChildAt(2).performClick(); // the second option (a divider lies between)
		// The loading overlay covers the save; once it hides, the server has answered.
		TestEnv.waitFor("sex saved", () -> info.findViewById(R.id.layLoading).getVisibility() != View.VISIBLE);
		assertEquals("女", text(info, R.id.tvUserSex));
		info.findViewById(R.id.navBtnLeft).performClick();
		returnTo(c, info);
		assertEquals("小王", text(c, R.id.tvUserName));

		// Read back from the server, not the page, to prove both changes were stored; the second
		// option 女 is stored as sex 2.
		CmdRespMetadata_userinfo stored = userinfo();
		assertEquals("小王", stored.nickname);
		assertEquals(2, stored.sex);
	}

	@Test
	public void changePhotoFromAlbum() throws Exception {
		UserCentreActivity c = centre();
		c.findViewById(R.id.layUserInfo).performClick();
		UserInfoActivity info = TestEnv.next(UserInfoActivity.class);
		info.findViewById(R.id.layUserPhoto).performClick();
		UserInfoChangePhoto change = TestEnv.next(UserInfoChangePhoto.class);
		change.findViewById(R.id.layMyRectGreenBtnAlbum).performClick();
		// The album is another app, so the test takes the intent the page started and answers it
		// itself.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		// the album answers with a red picture, the crop page with the square it cut from it
		Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// A plain red 300×200 picture makes the final pixel check independent of which part the
		// crop keeps.
		red.eraseColor(Color.RED);
		File file = new File(app.getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The album's answer makes the page ask for a crop of the same file, checked next.
		shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(file), crop.getData());
		// outputX is the square size the page asks for; the test scales the picture to it and
		// returns it in the data extra, as a crop page answers.
		int size = crop.getIntExtra("outputX", 0);
		Bitmap square = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()), size, size, true);
		shadowOf(change).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));

		// Submitting uploads the cropped bitmap and closes the page once the server accepts it.
		change.findViewById(R.id.txtBtnRight).performClick();
		TestEnv.waitFor("uploaded", change::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		String url = userinfo().userphoto;
		// The server names the upload by a number under /file/.
		assertTrue(url, url.matches(".*/file/\\d+\\.jpg"));
		returnTo(info, change);
		info.findViewById(R.id.navBtnLeft).performClick();
		returnTo(c, info);

		MyImageView photo = c.findViewById(R.id.imgUserPhoto);
		// The centre refreshes only after the results reach it, so the test waits for both the new
		// URL and the end of its loading.
		TestEnv.waitFor("new photo", () -> url.equals(photo.getImgUrl()) && !photo.getImgLoading());
		int pixel = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5);
		// JPEG shifts colours slightly, so the pixel at (5,5) is checked within margins instead of
		// as exact red; the hex value is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
	}

	@Test
	public void messagesAndTheirLinks() {
		login();
		long id = order(); // the shop's answer (no link) and the new order (a link to its page)
		UserCentreActivity c = centre();
		c.findViewById(R.id.layMsgCentre).performClick();
		MessageListActivity m = TestEnv.next(MessageListActivity.class);
		// The pull-down list exists only after the first load of messages.
		TestEnv.waitFor("messages", () -> m.findViewById(R.id.mPullDownView) != null);
		ListView list = ((PullDownView) m.findViewById(R.id.mPullDownView)).getListView();
		// Robolectric does not create list rows on its own; populateItems makes them so the screen
		// dump and row() can see them.
		shadowOf(list).populateItems();
		String screen = TestEnv.screen(m);
		assertTrue(screen, screen.contains("[订单" + id + "已生成，请尽快付款]"));
		assertTrue(screen, screen.contains("[珠江新城开锁服务部已响应您的锁具维修请求]"));

		row(list, "已响应").performClick();
		// A message without a link starts no page.
		assertNull(shadowOf(app).getNextStartedActivity());
		row(list, "已生成").performClick();
		MyWebView web = TestEnv.next(MyWebView.class);
		String url = web.getIntent().getStringExtra("url");
		// The link points at the local test server, on whatever port it took.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/page/msg\\d+\\.html"));
		assertEquals("消息详情", text(web, R.id.navTitle));
		// The page must also have loaded the link into its WebView, not just received it.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
	}

	@Test
	public void feedback() {
		FeedBackActivity out = TestEnv.start(new Intent(app, FeedBackActivity.class)); // nobody logged in
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(out.isFinishing());

		// From here a user is logged in, so the same page stays open.
		UserCentreActivity c = centre();
		c.findViewById(R.id.layFeedBack).performClick();
		FeedBackActivity fb = TestEnv.next(FeedBackActivity.class);
		fb.findViewById(R.id.layWidgetBottomBtn).performClick(); // empty: refused
		assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.etFeedBackContent)).setText("下单很方便");
		((EditText) fb.findViewById(R.id.etContactName)).setText("王");
		fb.findViewById(R.id.layWidgetBottomBtn).performClick();
		// Sending goes through the server; the page closes itself only after a successful answer.
		TestEnv.waitFor("sent", fb::isFinishing);
		assertEquals("您的反馈意见已经提交成功，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUs() {
		UserCentreActivity c = centre();
		c.findViewById(R.id.layAboutUs).performClick();
		AboutUsActivity about = TestEnv.next(AboutUsActivity.class);
		assertEquals("1.0.1.7", text(about, R.id.tvVersionNum)); // the manifest's versionName

		about.findViewById(R.id.tvUserAgreement).performClick();
		MyWebView rule = TestEnv.next(MyWebView.class);
		// The agreement link is the configured service rule from the config info.
		assertEquals(TestEnv.binder().getCfgInfo().servicerule, rule.getIntent().getStringExtra("url"));
		assertEquals("服务协议", text(rule, R.id.navTitle));

		about.findViewById(R.id.tvPhone).performClick();
		// Tapping the phone number first asks in a dialog; cancelling closes it and starts
		// nothing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否拨打客户服务电话？", ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.negativeButton).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		about.findViewById(R.id.tvPhone).performClick();
		// A fresh dialog is shown for the second tap; confirming it starts the dialer with the
		// number.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:400-800-8888", call.getDataString());
	}

	@Test
	public void sharePageAndMall() {
		UserCentreActivity c = centre();
		c.findViewById(R.id.layShareOut).performClick();
		ShareActivity share = TestEnv.next(ShareActivity.class);
		assertEquals("推荐好友", text(share, R.id.navTitle));

		// The mall is opened from the centre while the share page is still open, so neither page
		// needs to close first.
		c.findViewById(R.id.layTiannengMall).performClick();
		MyWebView mall = TestEnv.next(MyWebView.class);
		assertEquals(mall.getIntent().getStringExtra("title"), text(mall, R.id.navTitle));
		// The mall address is the configured shop URL with the session's uid and sid appended.
		String url = TestEnv.binder().getCfgInfo().eshopurl + "&uid=" + TestEnv.binder().getTokenInfo().uid + "&sid=" + TestEnv.binder().getTokenInfo().sid;
		assertEquals(url, shadowOf((WebView) mall.findViewById(R.id.myWebView)).getLastLoadedUrl());
	}

	@Test
	public void notificationOpensHomeOrStart() {
		// A home page left open while nobody is logged in must be closed by the notification.
		MainActivity outHome = TestEnv.start(new Intent(app, MainActivity.class));
		TestEnv.start(new Intent(app, NotifyActivity.class)); // nobody logged in: everything closes, the app starts over
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(outHome.isFinishing());

		UserCentreActivity c = centre();
		NotifyActivity n = TestEnv.start(new Intent(app, NotifyActivity.class));
		// Logged in, the notification brings the existing home page forward instead of starting a
		// new one.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(n.isFinishing());
		// The notification and the centre above home both close, while the home page itself stays
		// open.
		assertTrue(c.isFinishing());
		assertFalse(home.isFinishing());
	}

	private long uid() {
		return TestEnv.binder().getUserInfo().userid;
	}

	/** The home map; a new user logs in on the page its left button opens. */
	private void login() {
		home = TestEnv.start(new Intent(app, MainActivity.class));
		home.findViewById(R.id.navBtnLeft).performClick();
		mobile = TestEnv.newUser(TestEnv.next(LoginActivity.class));
	}

	/** The user centre, opened by the home map's left button once logged in. */
	private UserCentreActivity centre() {
		// Login happens once per test; afterwards home stays set and later calls just reopen the
		// centre from the same home page.
		if (home == null) login();
		home.findViewById(R.id.navBtnLeft).performClick();
		UserCentreActivity c = TestEnv.next(UserCentreActivity.class);
		// The centre fetches its order counts behind the waiting overlay; returning earlier would
		// read counts not yet filled.
		TestEnv.waitFor("order counts", () -> c.findViewById(R.id.layWaiting).getVisibility() != View.VISIBLE);
		return c;
	}

	/** An unpaid repair order at shop 3, made as the app makes one: apply, then confirm the shop that answered. */
	private long order() {
		CmdE_ApplyMyservice a = new CmdE_ApplyMyservice();
		// Any non-zero respcode fails the test here, before the service list is read.
		assertEquals(0, TestEnv.send(a, new CmdResp_Common(), h -> a.makeCmdRequestMessage(h, "", "", uid(), 1, null, null, null, "jpg", 0,
			"王先生", mobile, "天河区花城大道1号", "4401", 23.1185, 113.3305, 3)).respcode);
		CmdE_GetMyservicelist l = new CmdE_GetMyservicelist();
		// Takes the id of the first entry in the user's service list as the request just made.
		long ms = TestEnv.send(l, new CmdRespE_GetMyservicelist(), h -> l.makeCmdRequestMessage(h, "", "", uid(), 0)).myservicelist.get(0).myserviceid;
		CmdE_ConfirmMyserviceing c = new CmdE_ConfirmMyserviceing();
		// Confirming shop 3 turns the request into an order, whose id is returned.
		CmdRespE_ConfirmMyserviceing r = TestEnv.send(c, new CmdRespE_ConfirmMyserviceing(), h -> c.makeCmdRequestMessage(h, "", "", uid(), 3, ms, null));
		assertEquals(0, r.respcode);
		return r.orderid;
	}

	/** Pays on the pay page with the Alipay stand-in set to paid. */
	private void pay(long id) {
		// The flag is set only around this one payment, so orders made later stay unpaid unless
		// paid here too.
		PayTask.setPaidForTest(true);
		OrderPayActivity pay = TestEnv.start(new Intent(app, OrderPayActivity.class).putExtra("orderid", id));
		// The fee fills in only after the order has loaded from the server; the pay type is chosen
		// after that.
		TestEnv.waitFor("order shown", () -> text(pay, R.id.tvFinalFee).length() > 0);
		pay.findViewById(R.id.layPayTypeTaobao).performClick();
		// Reaching the success page shows the payment went through, including the server
		// notification made before it.
		TestEnv.next(OrderSuccessActivity.class);
		PayTask.setPaidForTest(false);
	}

	/** The user's info as the server keeps it. */
	private CmdRespMetadata_userinfo userinfo() {
		CmdD_GetUserinfo g = new CmdD_GetUserinfo();
		CmdRespD_GetUserinfo r = TestEnv.send(g, new CmdRespD_GetUserinfo(), h -> g.makeCmdRequestMessage(h, uid(), System.currentTimeMillis()));
		assertEquals(0, r.respcode);
		return r.userinfo;
	}

	/** Hands the finished child's result back to the page that started it for a result. */
	private static void returnTo(Activity parent, Activity child) {
		// The child's own starting intent is the request that ShadowActivity matches to the
		// request code the parent started it with.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static View row(ListView list, String text) {
		// Children without tvMsgContent are skipped; the first row whose text contains the
		// fragment wins, and no match fails the test.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.tvMsgContent) != null
				&& ((TextView) list.getChildAt(i).findViewById(R.id.tvMsgContent)).getText().toString().contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row with " + text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
