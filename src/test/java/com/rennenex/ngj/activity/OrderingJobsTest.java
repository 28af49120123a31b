/*
 * Robolectric tests walk the ordering flow: the home map and its shop list, shop details, the
 * order form with brand, model and photo, the radar screen that waits for shops to answer, and
 * confirming a shop with a coupon. Screens are built with ActivityController and kept in started,
 * so close() and tearDown can pause, stop and destroy them as a device would; results between
 * screens are handed over by result() and backHome(). setUp puts the user in Guangzhou with shops
 * that never answer, and tests shorten the answer delay or window when they need an answer or a
 * timeout. Private screen state is read by reflection through field(), and DeviceSleep makes
 * background sleeps take real time.
 */
package com.rennenex.ngj.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.rennenex.ngj.R;
import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_brandinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.uiutils.PullDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Shop details, placing orders, brands and models, the photo, the request radar, confirming a shop with a coupon.
 * Requests are made by the catalogue user; each test closes the ones it opens (cancelled or confirmed). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderingJobsTest.DeviceSleep.class)
public class OrderingJobsTest {
	/** SystemClock.sleep off the main thread takes real time, as on a device (the radar's countdown sleeps a second a tick
	 * while the server's clock runs); Robolectric's own only moves its clock on. */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class DeviceSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// Sleeps on the main looper only move Robolectric's paused clock; any other thread
			// blocks for real, so a countdown on a worker thread keeps pace with the server.
			if (Looper.myLooper() == Looper.getMainLooper()) ShadowPausedSystemClock.sleep(ms);
			else try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the sleeping thread can still see the
				// interruption.
				Thread.currentThread().interrupt();
			}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The home map's controller, kept so backHome() can pause and resume it around a result.
	 */
	private ActivityController<MainActivity> home;
	/**
	 * Every controller this class built, in start order, for closing screens later.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Screens left open are closed as Android closes them (the radar's countdown stops on pause). */
	@After
	public void tearDown() {
		// Screens already destroyed by close() are skipped, since destroying them twice would
		// fail.
		for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
	}

	/** Starts the screen the intent names, keeping it to close it later. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) {
		try {
			// The class is taken from the intent's component; setup() runs the activity through
			// create, start and resume.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			started.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start that screen, then starts it. */
	private <T extends Activity> T next(Class<T> cls) {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent it popped, since each call to
		// getNextStartedActivity removes it.
		TestEnv.waitFor(cls.getSimpleName(), () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		return start(intent[0]);
	}

	@Before
	public void setUp() {
		// Guangzhou coordinates, matching the city code 4401 and the coordinates orderForm()
		// sends.
		TestEnv.setLocation(23.1291, 113.3240);
		TestEnv.startService();
		// With ten minutes of answer delay, shops stay unanswered for the whole test unless a test
		// lowers it.
		TestEnv.server().setAnswerDelayMs(600_000); // no shop answers unless a test says so
		// A 60-second answer window, so the radar's countdown shows 50-something seconds right
		// after sending.
		TestEnv.server().setAnswerWindowSec(60);
	}

	/** Logged in, the home map showing its shops for the service type (0 install, 1 repair). */
	private MainActivity home(int type) {
		TestEnv.login();
		home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		started.add(home);
		MainActivity main = home.get();
		TestEnv.waitFor("markers", () -> !markers(main).isEmpty());
		if (type != 0) {
			main.findViewById(R.id.layWidgetMainToolRepairLock).performClick();
			// The repair tool reloads the shops; the wait ends when three repair shops are held,
			// not on the earlier install markers.
			TestEnv.waitFor("repair shops", () -> !markers(main).isEmpty() && ((List<?>) field(main, "retShopList")).size() == 3);
		}
		return main;
	}

	/** A private field of a screen: the map, the rows it holds, its adapter (a progress panel may stand in for the list). */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so the field must be declared
			// there and not inherited.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<Marker> markers(MainActivity main) {
		AMap map = field(main, "aMap");
		List<Marker> l = new ArrayList<>();
		// Markers without a title are left out, so only markers that have one are counted.
		if (map != null) for (Marker m : map.getMapScreenMarkers()) if (m.getTitle() != null) l.add(m);
		return l;
	}

	private static List<HashMap<String, Object>> rows(Activity a) {
		// The row data of a list screen, one map per row; null until the screen has built it.
		return field(a, "mListItem");
	}

	/** Row i of a list screen as its adapter draws it. */
	private static View row(Activity a, int i) {
		PullDownView p = field(a, "mPullDownView");
		return ((BaseAdapter) field(a, "mListItemAdapter")).getView(i, null, p.getListView());
	}

	/** The photo of row 0's view, once loaded, after that view is reused for row i, a shop without a photo. */
	private static int recycledPhoto(Activity a, int i) {
		// Row 0's view is kept to be passed back in as a recycled view.
		View recycled = row(a, 0);
		MyImageView photo = recycled.findViewById(R.id.imgServiceRaderShopPhoto);
		TestEnv.waitFor("row 0's photo", () -> !photo.getImgLoading());
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		// An empty photo string makes row i a shop without a photo before it is bound.
		shop(a, i).photo = "";
		PullDownView p = field(a, "mPullDownView");
		((BaseAdapter) field(a, "mListItemAdapter")).getView(i, recycled, p.getListView());
		// The resource id shows that the placeholder replaced row 0's bitmap, rather than the
		// loaded bitmap staying on the reused view.
		return shadowOf(photo.getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// String.valueOf turns no toast into "null", so equals checks never meet a null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The message of the alert on screen, or null. */
	private static String alert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so it is excluded to keep loading spinners from
		// counting as alerts.
		return d == null || !d.isShowing() || d instanceof android.app.ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The child closed with a result for the parent that started it. */
	private void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's result goes to the parent by hand, since Robolectric does not route it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		close(child);
	}

	/** A screen that finished goes away as on a device. */
	private void close(Activity a) {
		for (ActivityController<?> c : started) if (c.get() == a && !a.isDestroyed()) c.pause().stop().destroy();
	}

	/** The child closed: the home map gets its result and comes back to the front. */
	private void backHome(Activity child) {
		// The home map is paused first so it gets the result between pause and resume, as on a
		// device.
		home.pause();
		assertTrue(child.isFinishing());
		shadowOf(home.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		home.resume();
		close(child);
	}

	/** Taps the newest request in the home map's "my service" panel. */
	private ServiceRaderActivity openService(MainActivity main) {
		TestEnv.waitFor("my service", () -> main.findViewById(R.id.widgetMainServiceInfo).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.layServiceTotal).performClick();
		ViewGroup rows = main.findViewById(R.id.layServiceList);
		// With one request the panel opens the radar itself; when it expands into a list instead,
		// its first row, the newest, is tapped.
		if (rows.getVisibility() == View.VISIBLE) rows.getChildAt(0).performClick();
		return next(ServiceRaderActivity.class);
	}

	private static ServiceRaderActivity loaded(ServiceRaderActivity rader) {
		// Waits until the radar holds at least one candidate shop.
		TestEnv.waitFor("candidate shops", () -> rows(rader) != null && !rows(rader).isEmpty());
		return rader;
	}

	private static CmdRespMetadata_shopinfo shop(Activity a, int i) {
		// Each row map keeps its shop under the key shopinfo.
		return (CmdRespMetadata_shopinfo) rows(a).get(i).get("shopinfo");
	}

	/** The order form as the home map opens it. */
	private OrderInputActivity orderForm(int type) {
		Intent intent = new Intent(app, OrderInputActivity.class);
		// The extras the order form reads: the service type, then the user's city, address and
		// position in Guangzhou.
		intent.putExtra("currentServiceType", type);
		intent.putExtra("userCityId", "4401");
		intent.putExtra("userAddress", "天河城");
		intent.putExtra("getLatitude", 23.1291);
		intent.putExtra("getLongitude", 113.3240);
		return start(intent);
	}

	/** "Photo", then "camera": the camera app writes a picture where the form asked. */
	private static void takePhoto(OrderInputActivity input) throws Exception {
		input.findViewById(R.id.layBtnFunctionRight).performClick();
		((ViewGroup) input.findViewById(R.id.layForOptions)).getChildAt(0).performClick();
		Intent camera = shadowOf(input).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A picture from the test resources is written to the path the form asked the camera to
		// use.
		try (InputStream in = OrderingJobsTest.class.getResourceAsStream("/stubserver/img/shop.png"); FileOutputStream o = new FileOutputStream(out.getPath())) {
			in.transferTo(o);
		}
		// RESULT_OK with no data: the form reads the picture from the output path it chose.
		shadowOf(input).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Sends the form; the home map, back in front, opens the radar of the new request. */
	private ServiceRaderActivity submit(OrderInputActivity input, Activity via) {
		input.findViewById(R.id.layWidgetBottomBtn).performClick();
		TestEnv.waitFor("order sent", input::isFinishing);
		assertEquals("提交订单成功", toast());
		// When the form was opened from a shop page, that page gets the form's result first and
		// then closes with its own result for home.
		if (via != null) result(via, input);
		backHome(via != null ? via : input);
		return loaded(next(ServiceRaderActivity.class));
	}

	/** Confirms the answering shop of row 0, with a coupon code when given. */
	private OrderConfirmActivity confirm(ServiceRaderActivity rader, String code, String discount, String finalFee) {
		// The right button of row 0 is the one that confirms the answering shop.
		row(rader, 0).findViewById(R.id.layButtonRight).performClick();
		OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
		// The radar closes itself once the confirm page opens.
		assertTrue(rader.isFinishing());
		close(rader);
		// The right button of the confirm page opens the coupon input.
		confirm.findViewById(R.id.txtBtnRight).performClick();
		SingleEditviewInputActivity coupon = next(SingleEditviewInputActivity.class);
		((EditText) coupon.findViewById(R.id.etUserInput)).setText(code);
		coupon.findViewById(R.id.btnSubmit).performClick();
		TestEnv.waitFor("coupon checked", coupon::isFinishing);
		result(confirm, coupon);
		// The discount and final fee are checked after the coupon page's result has been handed
		// back.
		assertEquals(discount, text(confirm.getWindow().getDecorView(), R.id.tvContactDiscountFee));
		assertEquals(finalFee, text(confirm.getWindow().getDecorView(), R.id.tvContactFinalFee));
		// The bottom button places the order; the caller waits for the page that follows.
		confirm.findViewById(R.id.layWidgetBottomBtn).performClick();
		return confirm;
	}

	@Test
	public void shopDetailsFromAMarkerAndAListRowThenOrderNow() {
		MainActivity main = home(0);
		// onMarkerClick is called directly, as the map would on a tap.
		main.onMarkerClick(markers(main).get(0));
		ShopDetailActivity shop = next(ShopDetailActivity.class);
		TestEnv.waitFor("comments", () -> rows(shop).size() >= 5); // header, figures, its comments (3 in the catalogue)
		int shown = rows(shop).size();
		assertEquals("王师傅开锁", text(row(shop, 0), R.id.tvShopDetailTopShopName));
		// Distance from the Guangzhou location set in setUp to the first shop, rounded to whole
		// metres.
		assertEquals("522m", text(row(shop, 1), R.id.tvShopDetailMidDistance));
		assertEquals("半夜也上门了，感谢。", text(row(shop, 2), R.id.tvShopDetailCommentContent));
		PullDownView pull = field(shop, "mPullDownView");
		pull.getListView().getAdapter().getView(shown, null, pull.getListView()).performClick(); // the footer: next page
		// The footer tap first shows a toast naming the page being fetched, here page 2.
		assertEquals("正在获取 2页", toast());
		TestEnv.waitFor("page 2", () -> !(boolean) field(pull, "mIsLoadingMore"));
		assertEquals(shown, rows(shop).size()); // page 2 is empty: nothing shown twice

		shop.findViewById(R.id.layWidgetBottomBtn).performClick();
		OrderInputActivity input = next(OrderInputActivity.class);
		// The form is for the shop of the first marker, shopid 1.
		assertEquals(1L, input.getIntent().getLongExtra("shopid", 0));
		assertTrue(TestEnv.screen(input).contains("[装锁服务]"));

		// The nav bar's right button switches the home map to the shop list.
		main.findViewById(R.id.navBtnRight).performClick();
		MainListActivity list = next(MainListActivity.class);
		TestEnv.waitFor("shop list", () -> rows(list) != null && rows(list).size() > 1);
		CmdRespMetadata_shopinfo second = shop(list, 1);
		// A shop without a photo gets the default image on a reused row view.
		assertEquals(R.drawable.default_img_280_280, recycledPhoto(list, 1));
		row(list, 1).performClick();
		ShopDetailActivity other = next(ShopDetailActivity.class);
		assertEquals(second.shopid, other.getIntent().getLongExtra("shopid", 0));
		TestEnv.waitFor("its header", () -> rows(other).size() >= 2);
		assertEquals(second.rz_name, text(row(other, 0), R.id.tvShopDetailTopShopName));
	}

	@Test
	public void repairOrderWithAPhotoOpensTheRadarAndIsCancelled() throws Exception {
		MainActivity main = home(1);
		main.findViewById(R.id.btnToolBarSeekLockServer).performClick();
		OrderInputActivity input = next(OrderInputActivity.class);
		// The form opens on the repair service with a deposit of 30.
		assertTrue(TestEnv.screen(input).contains("[修锁服务] [修锁] [上门押金：] [30]"));
		takePhoto(input);
		ServiceRaderActivity rader = submit(input, null);
		CmdRespMetadata_myserviceinfo ms = (CmdRespMetadata_myserviceinfo) rader.getIntent().getSerializableExtra("myserviceinfo");
		assertEquals(1, ms.servicetype);
		assertEquals("测试用户", ms.myname);
		assertTrue(ms.svimg, ms.svimg.endsWith(".jpg"));
		// svprice 3000 against the 30 shown on the form: a factor of 100.
		assertEquals(3000, ms.svprice);
		// zdshopid 0 marks a request sent to all shops in reach, not to one chosen shop.
		assertEquals(0, ms.zdshopid);
		// The timer shows two digits starting with 5 just after sending, from the 60-second window
		// set in setUp.
		TestEnv.waitFor("seconds left", () -> text(rader.getWindow().getDecorView(), R.id.tvTimer).matches("5\\d"));
		assertEquals(3, rows(rader).size()); // the repair shops within reach, none answered yet
		// Unanswered shops show 等待接单 on their row button.
		assertEquals("等待接单", text(row(rader, 0), R.id.tvButtonRight));
		assertEquals(R.drawable.default_img_280_280, recycledPhoto(rader, 1));

		rader.findViewById(R.id.layCancel).performClick();
		TestEnv.waitFor("cancelled", rader::isFinishing);
		assertEquals("取消订单成功", toast());
		ServiceRaderActivity again = loaded(start(rader.getIntent())); // the same request is no longer pending
		again.findViewById(R.id.layCancel).performClick();
		TestEnv.waitFor("refused", () -> alert() != null);
		// The second cancel gets an alert starting with 取消订单失败 instead of a toast, and the radar
		// stays open.
		assertTrue(alert(), alert().startsWith("取消订单失败"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void orderFormRefusesEmptyFieldsAndAPlaceWithoutLocksmiths() {
		TestEnv.login();
		OrderInputActivity install = orderForm(0);
		install.findViewById(R.id.layWidgetBottomBtn).performClick();
		// An install form with no lock model chosen fails on the model before any other field.
		assertEquals("请选择门锁型号", toast());
		OrderInputActivity input = orderForm(1);
		// Each case leaves one of contact, phone and address empty, paired with the toast it must
		// raise.
		String[][] cases = {{"", "13800138000", "天河城", "请输入联系人"}, {"李先生", "", "天河城", "请输入联系电话"}, {"李先生", "13800138000", "", "请选择联系地址"}};
		for (String[] c : cases) {
			((EditText) input.findViewById(R.id.etOrderInputContactName)).setText(c[0]);
			((EditText) input.findViewById(R.id.edOrderInputContactPhone)).setText(c[1]);
			((TextView) input.findViewById(R.id.tvOrderInputContactAdd)).setText(c[2]);
			input.findViewById(R.id.layWidgetBottomBtn).performClick();
			assertEquals(c[3], toast());
			assertEquals(View.GONE, input.findViewById(R.id.layLoading).getVisibility()); // nothing sent
		}
		// The same form moved to Chengdu (city 5101) with no shops there; the refusal comes from
		// the server, so the test waits for it.
		Intent far = new Intent(input.getIntent()).putExtra("userCityId", "5101").putExtra("getLatitude", 30.66).putExtra("getLongitude", 104.06);
		OrderInputActivity chengdu = start(far); // no locksmith in Chengdu
		chengdu.findViewById(R.id.layWidgetBottomBtn).performClick();
		TestEnv.waitFor("refused", () -> "您所在的位置暂无可以服务的锁匠".equals(toast()));
		// A refused order leaves the form open for another place.
		assertFalse(chengdu.isFinishing());
	}

	@Test
	public void installOrderPicksABrandAndModelThenACouponCoversThePrice() {
		// Shops answer after 3 seconds, but the radar asks again only when its 5-second window
		// ends.
		TestEnv.server().setAnswerDelayMs(3000);
		TestEnv.server().setAnswerWindowSec(5);
		MainActivity main = home(0);
		main.findViewById(R.id.btnToolBarSeekLockServer).performClick();
		OrderInputActivity input = next(OrderInputActivity.class);
		input.findViewById(R.id.layOrderInputInstallTopModel).performClick();
		LockBrandListActivity brands = next(LockBrandListActivity.class);
		// Seven rows with an ad row first; row 3 is featured (tjflag 1).
		TestEnv.waitFor("ads and brands", () -> rows(brands) != null && rows(brands).size() == 7);
		assertTrue(rows(brands).get(0).containsKey("adlist"));
		assertEquals(1, ((CmdRespMetadata_brandinfo) rows(brands).get(3).get("brandinfo")).tjflag); // featured first
		EditText search = brands.findViewById(R.id.etNavSearchContent);
		search.setText("德施");
		// The search runs on the keyboard's search action, not on every keystroke.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The ad row plus the one brand found.
		TestEnv.waitFor("search result", () -> rows(brands).size() == 2);
		assertEquals("德施曼", text(row(brands, 1), R.id.tvLockBrandTopName));
		row(brands, 1).performClick();
		LockModelListActivity models = next(LockModelListActivity.class);
		TestEnv.waitFor("models", () -> rows(models) != null && rows(models).size() == 3); // brand header, 2 models
		assertEquals("德施曼 T86", text(row(models, 1), R.id.tvModelNameLeft));
		row(models, 1).findViewById(R.id.layRowLeft).performClick();
		// The chosen model goes back first to the brand list and then, through it, to the order
		// form.
		result(brands, models);
		result(input, brands);
		assertEquals("德施曼 T86", text(input.getWindow().getDecorView(), R.id.tvOrderInputInstallTopModel));
		// The form takes the model's price, 200, as the install fee and shows the lock picture.
		assertEquals("200", text(input.getWindow().getDecorView(), R.id.tvOrderInputInstallTopFee));
		assertEquals(View.VISIBLE, input.findViewById(R.id.layInputInstallTopLockPic).getVisibility());

		ServiceRaderActivity rader = submit(input, null);
		assertEquals(0, shop(rader, 0).shopstatus); // the install shops have not answered yet
		TestEnv.waitFor("an answer", () -> shop(rader, 0).shopstatus == 1); // asked again when the countdown ends
		assertEquals("确认下单", text(row(rader, 0), R.id.tvButtonRight));
		// No dialog, because a shop answered before any timeout prompt.
		assertNull(dialog());
		// Coupon 8888 takes off all 200, so nothing is left to pay.
		confirm(rader, "8888", "200", "0");
		// With nothing to pay, the app goes straight to the success page; the 20 left in the other
		// coupon test leads to the pay page instead.
		OrderSuccessActivity success = next(OrderSuccessActivity.class);
		assertTrue(success.getIntent().getLongExtra("orderid", 0) > 0);
	}

	@Test
	public void thePhotoShownBigCanBeChanged() throws Exception {
		TestEnv.login();
		OrderInputActivity input = orderForm(1);
		takePhoto(input);
		// With a photo taken, the photo button offers to view it.
		assertEquals("查看照片", text(input.getWindow().getDecorView(), R.id.tvBtnFunctionRight));
		input.findViewById(R.id.layBtnFunctionRight).performClick();
		CommBigPicView big = next(CommBigPicView.class);
		ImageSwitcher pictures = big.findViewById(R.id.myImageSwitcher);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		boolean shown = false; // the 120 x 90 photo, not the placeholder (Robolectric's ViewAnimator keeps its own child index)
		for (int i = 0; i < pictures.getChildCount(); i++)
			shown |= ((ImageView) pictures.getChildAt(i)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) pictures.getChildAt(i)).getDrawable()).getBitmap().getWidth() == 120;
		assertTrue(shown);
		// The right button of the big-picture page drops the photo and returns to the form.
		big.findViewById(R.id.txtBtnRight).performClick(); // "change picture"
		result(input, big);
		// After the change the photo button offers the camera again, and tapping it opens the
		// option panel.
		assertEquals("拍照", text(input.getWindow().getDecorView(), R.id.tvBtnFunctionRight));
		input.findViewById(R.id.layBtnFunctionRight).performClick();
		assertEquals(View.VISIBLE, input.findViewById(R.id.mySelectOptionView).getVisibility());
		input.findViewById(R.id.layWidgetBottomBtn).performClick(); // sent without the photo taken back
		TestEnv.waitFor("order sent", input::isFinishing);
		CmdE_GetMyservicelist list = new CmdE_GetMyservicelist();
		CmdRespMetadata_myserviceinfo sent = TestEnv.send(list, new CmdRespE_GetMyservicelist(), h -> list.makeCmdRequestMessage(h, "", "",
				TestEnv.binder().getUserInfo().userid, 0)).myservicelist.get(0); // newest first
		// The request the server got has no picture, whether svimg is empty or null.
		assertEquals("", sent.svimg == null ? "" : sent.svimg);
	}

	@Test
	public void unansweredRequestToAShopIsResentThenDispatchedThenConfirmedWithACoupon() {
		// A 3-second answer window makes the timeout dialog appear quickly.
		TestEnv.server().setAnswerWindowSec(3);
		MainActivity main = home(1);
		main.onMarkerClick(markers(main).get(0));
		ShopDetailActivity detail = next(ShopDetailActivity.class);
		detail.findViewById(R.id.layWidgetBottomBtn).performClick();
		OrderInputActivity input = next(OrderInputActivity.class);
		// The form came from the shop's page, so that page sits between the form and home.
		ServiceRaderActivity rader = submit(input, detail);
		assertEquals("等待接单", text(rader.getWindow().getDecorView(), R.id.navTitle)); // ordered from the shop's page
		// A request to one shop lists only that shop.
		assertEquals(1, rows(rader).size());
		TestEnv.waitFor("no answer in time", () -> dialog() != null);
		Dialog d = dialog();
		// The timeout dialog of a one-shop request offers resending (positive) and manual dispatch
		// (neutral).
		assertEquals("再次发单", text(d.getWindow().getDecorView(), R.id.positiveButton));
		assertEquals("人工派单", text(d.getWindow().getDecorView(), R.id.neutralButton));
		d.findViewById(R.id.positiveButton).performClick(); // resend
		TestEnv.waitFor("resent", rader::isFinishing);
		backHome(rader);

		ServiceRaderActivity again = loaded(openService(main));
		// A resent request has a new end time, so the countdown starts again.
		assertTrue(((CmdRespMetadata_myserviceinfo) field(again, "retMyserviceinfo")).svendtime_sec > 0); // waits anew
		TestEnv.waitFor("no answer again", () -> dialog() != null);
		dialog().findViewById(R.id.neutralButton).performClick(); // manual dispatch
		TestEnv.waitFor("dispatched", again::isFinishing);
		assertEquals("人工派单成功", toast());
		backHome(again);

		ServiceRaderActivity answered = loaded(openService(main));
		// After manual dispatch the request's shop shows as answered (shopstatus 1).
		assertEquals(1, shop(answered, 0).shopstatus);
		row(answered, 0).performClick();
		ShopDetailActivity fromRader = next(ShopDetailActivity.class);
		// A shop page opened from the radar hides its own order button.
		assertEquals(View.GONE, fromRader.findViewById(R.id.layBottomBtn).getVisibility());
		// Coupon 1000 takes 10 off the 30 deposit, leaving 20 to pay.
		confirm(answered, "1000", "10", "20");
		OrderPayActivity pay = next(OrderPayActivity.class);
		assertTrue(pay.getIntent().getLongExtra("orderid", 0) > 0);
	}

	@Test
	public void unansweredBroadcastRequestIsCancelledFromTheDialog() {
		// A 2-second window times the broadcast request out almost at once.
		TestEnv.server().setAnswerWindowSec(2);
		MainActivity main = home(1);
		main.findViewById(R.id.btnToolBarSeekLockServer).performClick();
		ServiceRaderActivity rader = submit(next(OrderInputActivity.class), null);
		TestEnv.waitFor("no answer in time", () -> dialog() != null);
		// A broadcast request's dialog asks about manual dispatch; its negative button cancels the
		// request.
		assertEquals("是否请求人工派单？", text(dialog().getWindow().getDecorView(), R.id.message));
		dialog().findViewById(R.id.negativeButton).performClick();
		TestEnv.waitFor("cancelled", rader::isFinishing);
		assertEquals("取消订单成功", toast());
	}

	@Test
	public void couponPageShowsWhyACodeIsRefused() {
		TestEnv.login();
		SingleEditviewInputActivity coupon = start(new Intent(app, SingleEditviewInputActivity.class));
		// Each code with the toast it must raise; the page checks an empty code itself and asks
		// the server about the rest.
		String[][] cases = {{"", "请输入优惠密码"}, {"0000", "您输入的优惠密码不存在"}, {"2222", "您输入的优惠密码已使用"},
			{"3333", "您输入的优惠密码已过期"}, {"4444", "您输入的优惠密码限制使用"}};
		for (String[] c : cases) {
			((EditText) coupon.findViewById(R.id.etUserInput)).setText(c[0]);
			coupon.findViewById(R.id.btnSubmit).performClick();
			TestEnv.waitFor(c[1], () -> c[1].equals(toast()));
			// A refused code keeps the coupon page open for another try.
			assertFalse(coupon.isFinishing());
		}
	}
}
