package com.rennenex.ngj.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.CmdD_AddUseraddr;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.sdk.uiutils.PullDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The shop list, changing the service address, and the saved addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestEnv.setLocation(23.1291, 113.3240); // 天河城
		TestEnv.startService();
	}

	/** A new user logs in on the login page, opened as the home map in 广州 opens it; its saved addresses
	 * are then only those the test adds. */
	private long newUser() {
		TestEnv.newUser(TestEnv.start(new Intent(app, LoginActivity.class).putExtra("userCityName", "广州").putExtra("userCityId", "4401")));
		return TestEnv.binder().getUserInfo().userid;
	}

	/** Saves an address of the city (in 广东省) for the user, as the address page does; the supplier waits for it. */
	private Supplier<CmdResp_Common> addAddr(long uid, String city, String note, String addr, double lat, double lng) {
		CmdD_AddUseraddr a = new CmdD_AddUseraddr();
		CmdResp_Common r = new CmdResp_Common();
		BooleanSupplier done = TestEnv.post(a, r, h -> a.makeCmdRequestMessage(h, null, null, uid, 0, "广东省", city, addr, note, lat, lng));
		return () -> {
			TestEnv.waitFor(a.getCmd(), done);
			return r;
		};
	}

	/** The list of the screen's PullDownView, null while a progress panel stands in its place. */
	private static ListView list(Activity a) {
		PullDownView view = a.findViewById(R.id.mPullDownView);
		return view == null ? null : view.getListView();
	}

	/** Rows of a list that is on screen; -1 when off. */
	private static int count(ListView list) {
		return list == null || !list.isAttachedToWindow() ? -1 : list.getCount();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** The texts of each row the list's adapter shows. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(texts(list.getAdapter().getView(i, null, list), new StringBuilder()).toString().trim());
		return out;
	}

	private static StringBuilder texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The shops of the list: name, id and distance (their service counts grow as orders are made). */
	private static List<String> shops(ListView list) {
		List<String> out = new ArrayList<>();
		for (String r : rows(list)) out.add(r.replaceAll(" \\d+单$", ""));
		return out;
	}

	/** The list's "load more" footer. */
	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The footer's text while more can be loaded, "" when it is hidden. */
	private static String more(ListView list) {
		return texts(footer(list), new StringBuilder()).toString().trim();
	}

	/** The index of the first row whose texts are exactly the given ones. */
	private static int row(ListView list, String texts) {
		int i = rows(list).indexOf(texts);
		assertTrue(texts + " in " + rows(list), i >= 0);
		return i;
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(PullDownView view) {
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}})
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, 10 + e[1], 0));
	}

	/** The child finished; the parent that started it for a result receives what it set. */
	private static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Start, the city picker (first run: the located city), the gesture lock, then the home map
	 * with its fix and the service type 开锁. */
	private static MainActivity home() {
		TestEnv.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
		CommSelectCity city = TestEnv.next(CommSelectCity.class);
		TestEnv.waitFor("located city", () -> count(city.findViewById(R.id.mListView)) > 3 && !TestEnv.screen(city).contains("正在定位"));
		click(city.findViewById(R.id.mListView), 1);
		TestEnv.next(GestureLockActivity.class);
		MainActivity main = TestEnv.next(MainActivity.class);
		main.findViewById(R.id.layWidgetMainToolOpenLock).performClick();
		TestEnv.waitFor("the map's fix", () -> TestEnv.screen(main).contains("天河城"));
		return main;
	}

	@Test
	public void shopListShowsTheCitysShopsOfTheServiceTypeNearestFirst() {
		MainActivity main = home();
		main.findViewById(R.id.navBtnRight).performClick();
		MainListActivity list = TestEnv.next(MainListActivity.class);
		TestEnv.waitFor("shops", () -> count(list(list)) > 1);
		assertTrue(TestEnv.screen(list), TestEnv.screen(list).contains("[广州] [天河城]"));
		// 开锁 in 广州: shops 1, 3, 4 (2 and 5 don't open locks; 6 to 8 are in other cities)
		assertEquals(List.of("王师傅开锁 GZ0001 522m", "珠江新城开锁服务部 GZ0003 1.4km", "越秀锁匠 GZ0004 5.5km"), shops(list(list)));

		list.findViewById(R.id.layWidgetMainToolRepairLock).performClick();
		pull((PullDownView) list.findViewById(R.id.mPullDownView));
		TestEnv.waitFor("repair shops", () -> rows(list(list)).get(1).contains("GZ0002"));
		assertEquals(List.of("王师傅开锁 GZ0001 522m", "天河锁业 GZ0002 622m", "珠江新城开锁服务部 GZ0003 1.4km"), shops(list(list)));

		list(list).getAdapter().getView(1, null, list(list)).performClick();
		ShopDetailActivity shop = TestEnv.next(ShopDetailActivity.class);
		assertEquals(2, shop.getIntent().getLongExtra("shopid", 0));
		assertEquals(1, shop.getIntent().getIntExtra("currentServiceType", -1));
	}

	@Test
	public void changeAddressOffersTheLocatedPlaceThenSavedOnesAndReloadsShops() {
		MainActivity main = home();
		long uid = newUser();
		assertEquals(0, addAddr(uid, "广州", "公司", "珠江东路16号", 23.12, 113.329).get().respcode); // 高德置地广场
		assertEquals(0, addAddr(uid, "深圳", "福田", "深南大道6008号", 22.543, 114.057).get().respcode); // not offered in 广州
		// the title's city is 深圳 while the user is in 广州: the picker offers 广州's addresses
		main.findViewById(R.id.txtCityName).performClick();
		main.onPause(); // the picker covers the map
		CommSelectCity city = TestEnv.next(CommSelectCity.class);
		TestEnv.waitFor("cities", () -> count(city.findViewById(R.id.mListView)) > 3);
		click(city.findViewById(R.id.mListView), row(city.findViewById(R.id.mListView), "深圳"));
		back(main, city);
		main.onResume();
		TestEnv.waitFor("深圳's shops", () -> main.retShopList.size() > 0 && main.retShopList.get(0).cityid.equals("4403"));
		main.findViewById(R.id.layWidgetMainAddr).performClick();
		ChangeAddrActivity change = TestEnv.next(ChangeAddrActivity.class);
		TestEnv.waitFor("saved addresses", () -> count(list(change)) > 2 && rows(list(change)).get(0).length() > 0);
		assertEquals(List.of("天河城 天河路", "公司 珠江东路16号"), rows(list(change)));
		click(list(change), 1);
		assertEquals("4401", shadowOf(change).getResultIntent().getStringExtra("cityId")); // 公司's city, not the title's
		back(main, change);
		assertTrue(TestEnv.screen(main), TestEnv.screen(main).contains("[公司]"));
		TestEnv.waitFor("shops around 公司", () -> main.retShopList.size() > 0 && main.retShopList.get(0).jobid.equals("GZ0003"));
		for (CmdRespMetadata_shopinfo shop : main.retShopList) assertEquals("4401", shop.cityid);

		// the list opens at 公司; the located place takes it back to 天河城
		main.findViewById(R.id.navBtnRight).performClick();
		MainListActivity list = TestEnv.next(MainListActivity.class);
		TestEnv.waitFor("shops", () -> count(list(list)) > 1);
		assertEquals("珠江新城开锁服务部 GZ0003 245m", shops(list(list)).get(0));
		list.findViewById(R.id.layWidgetMainAddr).performClick();
		ChangeAddrActivity again = TestEnv.next(ChangeAddrActivity.class);
		TestEnv.waitFor("located place", () -> count(list(again)) > 2 && rows(list(again)).get(0).equals("天河城 天河路"));
		click(list(again), 0);
		back(list, again);
		assertTrue(TestEnv.screen(list), TestEnv.screen(list).contains("[天河区天河路]"));
		TestEnv.waitFor("shops around 天河城", () -> shops(list(list)).get(0).equals("王师傅开锁 GZ0001 522m"));
	}

	@Test
	public void theOrderFormsAddressRowPutsTheChosenPlaceInTheRequest() {
		long uid = newUser();
		assertEquals(0, addAddr(uid, "广州", "公司", "珠江东路16号", 23.12, 113.329).get().respcode);
		// the form as the home map opens it before a fix: no address, no position
		OrderInputActivity input = TestEnv.start(new Intent(app, OrderInputActivity.class).putExtra("currentServiceType", 1).putExtra("userCityId", "4401"));
		((EditText) input.findViewById(R.id.etOrderInputContactName)).setText("李先生");
		((EditText) input.findViewById(R.id.edOrderInputContactPhone)).setText("13800138000");
		input.findViewById(R.id.tvOrderInputContactAdd).performClick();
		ChangeAddrActivity change = TestEnv.next(ChangeAddrActivity.class);
		TestEnv.waitFor("saved addresses", () -> count(list(change)) > 2);
		click(list(change), 1);
		back(input, change);
		assertEquals("公司", ((TextView) input.findViewById(R.id.tvOrderInputContactAdd)).getText().toString());
		input.findViewById(R.id.layWidgetBottomBtn).performClick();
		TestEnv.waitFor("order sent", input::isFinishing);

		CmdE_GetMyservicelist open = new CmdE_GetMyservicelist();
		CmdRespMetadata_myserviceinfo sent = TestEnv.send(open, new CmdRespE_GetMyservicelist(), h -> open.makeCmdRequestMessage(h, null, null, uid, -1)).myservicelist.get(0);
		assertEquals("公司", sent.myaddr);
		assertEquals(23.12, sent.mylat, 1e-9);
		assertEquals(113.329, sent.mylng, 1e-9);
	}

	/** The address page refuses the click with a toast, sending and opening nothing. */
	private static void refused(UserAddrDetailActivity detail, int view, String toast) {
		detail.findViewById(view).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.layWaiting).getVisibility());
		assertNull(shadowOf(detail).peekNextStartedActivity());
	}

	/** Save or delete on the address page, which closes and hands the list its result. */
	private static void save(UserAddrListActivity list, UserAddrDetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		TestEnv.waitFor("saved", detail::isFinishing);
		back(list, detail);
	}

	@Test
	public void savedAddressesAreListedAddedEditedAndDeleted() {
		newUser();
		UserInfoActivity info = TestEnv.start(new Intent(app, UserInfoActivity.class));
		info.findViewById(R.id.layUserAddrList).performClick();
		UserAddrListActivity list = TestEnv.next(UserAddrListActivity.class);
		TestEnv.waitFor("empty list", () -> TestEnv.screen(list).contains("请点击刷新数据"));

		list.findViewById(R.id.navBtnRight).performClick();
		UserAddrDetailActivity detail = TestEnv.next(UserAddrDetailActivity.class);
		refused(detail, R.id.laySaveAddr, "请选择城市");
		refused(detail, R.id.layAddrDetail, "请选择城市"); // the place is searched within a city
		detail.findViewById(R.id.layProvinceAndCity).performClick();
		CommSelectCity city = TestEnv.next(CommSelectCity.class);
		assertEquals(2, city.getIntent().getIntExtra("pageFlag", 0));
		TestEnv.waitFor("cities", () -> count(city.findViewById(R.id.mListView)) > 3);
		click(city.findViewById(R.id.mListView), row(city.findViewById(R.id.mListView), "深圳"));
		back(detail, city);
		refused(detail, R.id.laySaveAddr, "请选择详细地址");

		detail.findViewById(R.id.layAddrDetail).performClick();
		CommSearchPoi poi = TestEnv.next(CommSearchPoi.class);
		search(poi, "步行街");
		TestEnv.waitFor("places", () -> count(list(poi)) > 2);
		assertEquals(List.of("天河城 天河路", "东门步行街 解放路"), rows(list(poi))); // not 广州's or 上海's
		click(list(poi), 1);
		back(detail, poi);
		refused(detail, R.id.laySaveAddr, "请填写地址描述");
		((EditText) detail.findViewById(R.id.etAddrDiscript)).setText("家");
		save(list, detail, R.id.laySaveAddr);
		TestEnv.waitFor("the new address", () -> count(list(list)) > 1);
		assertEquals(List.of("家 解放路"), rows(list(list)));

		click(list(list), 0);
		detail = TestEnv.next(UserAddrDetailActivity.class);
		assertTrue(TestEnv.screen(detail), TestEnv.screen(detail).contains("[家] [城市] [深圳] [详细地址] [解放路]"));
		((EditText) detail.findViewById(R.id.etAddrDiscript)).setText("老家");
		save(list, detail, R.id.laySaveAddr);
		TestEnv.waitFor("the changed address", () -> count(list(list)) > 1 && rows(list(list)).equals(List.of("老家 解放路")));

		click(list(list), 0);
		save(list, TestEnv.next(UserAddrDetailActivity.class), R.id.layDelAddr);
		TestEnv.waitFor("empty list", () -> TestEnv.screen(list).contains("请点击刷新数据"));
	}

	private static void search(CommSearchPoi poi, String keyword) {
		EditText box = poi.findViewById(R.id.etNavSearchContent);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void savedAddressesComeInPages() {
		long uid = newUser();
		List<Supplier<CmdResp_Common>> adds = new ArrayList<>();
		Set<String> all = new HashSet<>();
		for (int i = 1; i <= 21; i++) {
			adds.add(addAddr(uid, "广州", "地址" + i, "天河路" + i + "号", 23.13, 113.32));
			all.add("地址" + i + " 天河路" + i + "号");
		}
		for (Supplier<CmdResp_Common> add : adds) assertEquals(0, add.get().respcode);
		UserAddrListActivity list = TestEnv.start(new Intent(app, UserAddrListActivity.class));
		TestEnv.waitFor("page 1", () -> count(list(list)) > 1);
		assertEquals(20, rows(list(list)).size());
		footer(list(list)).performClick();
		assertEquals("正在获取 2页", ShadowToast.getTextOfLatestToast());
		TestEnv.waitFor("page 2", () -> rows(list(list)).size() > 20);
		assertEquals(all, new HashSet<>(rows(list(list))));
		footer(list(list)).performClick();
		TestEnv.waitFor("no page 3", () -> more(list(list)).isEmpty());
		assertEquals(21, rows(list(list)).size());

		// the address change pages the same list after its located place
		ChangeAddrActivity change = TestEnv.start(new Intent(app, ChangeAddrActivity.class).putExtra("selectedCityName", "广州").putExtra("selectedCityId", "4401"));
		TestEnv.waitFor("page 1", () -> count(list(change)) > 20 && rows(list(change)).get(0).length() > 0);
		assertEquals(21, rows(list(change)).size());
		footer(list(change)).performClick();
		TestEnv.waitFor("page 2", () -> rows(list(change)).size() > 21);
		assertEquals(all, new HashSet<>(rows(list(change)).subList(1, 22)));
	}
}
