/*
 * Robolectric tests drive the app from its launcher intent through the token request, the city
 * picker and the gesture lock to the home map, with CmdDataService running and a fixed device
 * position set before each test. Each test steps through screens with TestEnv.next in the order
 * the app opens them, and polls asynchronous results with TestEnv.waitFor. MainActivity's private
 * shop list and map are read by reflection, and server state is set up or cleared by sending
 * commands directly through TestEnv.send.
 */
package com.rennenex.ngj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.rennenex.ngj.R;
import com.rennenex.ngj.TestEnv;
import com.rennenex.ngj.cmd.CmdE_ApplyMyservice;
import com.rennenex.ngj.cmd.CmdE_CancelMyserviceing;
import com.rennenex.ngj.cmd.CmdE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.dbdata.DBdataSetting;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.sdk.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Splash and sign-in, the city picker, the home map, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@Before
	public void setUp() {
		// The same latitude and longitude reappear as the expected position marker and in the
		// apply request below, so all three must change together.
		TestEnv.setLocation(23.1291, 113.3240);
		TestEnv.startService();
	}

	private StartActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Starts the app through the same launcher intent a tap on its icon would use.
		return TestEnv.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Launches on a device where the app was started before, through to the home map. */
	private MainActivity launchToMap() {
		// Calling this once before launching makes the launch a repeat start, so StartActivity
		// goes to the gesture lock instead of the city picker that the first-run test sees.
		CommonUtils.isFirstTimeStartApp(RuntimeEnvironment.getApplication());
		launch();
		TestEnv.next(GestureLockActivity.class); // no pattern set: it forwards to the map
		return TestEnv.next(MainActivity.class);
	}

	/**
	 * A renamed or missing field becomes an AssertionError, so the test fails instead of reading
	 * null.
	 */
	private static Object field(MainActivity main, String name) {
		try {
			Field f = MainActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<CmdRespMetadata_shopinfo> shops(MainActivity main) {
		// The field is read again on every call, so a waitFor condition that calls this sees a
		// list the activity has replaced, not a stale reference.
		return (ArrayList<CmdRespMetadata_shopinfo>) field(main, "retShopList");
	}

	/**
	 * A set lets two shop lists be compared regardless of order; duplicate shop ids collapse into
	 * one entry.
	 */
	private static Set<Long> ids(ArrayList<CmdRespMetadata_shopinfo> shops) {
		Set<Long> ids = new HashSet<>();
		for (CmdRespMetadata_shopinfo shop : shops) ids.add(shop.shopid);
		return ids;
	}

	@Test
	public void firstRunGetsATokenThenPicksACityAndShowsItsShops() {
		launch();
		// The token request must finish before the picker is taken, or the picker step would race
		// the splash screen.
		TestEnv.waitFor("a token", () -> TestEnv.binder().getTokenInfo() != null);
		CommSelectCity picker = TestEnv.next(CommSelectCity.class);
		// Waits until the list holds more than four rows, so the city rows have loaded beyond the
		// first rows checked below.
		TestEnv.waitFor("the city list", () -> picker.findViewById(R.id.mListView) != null
				&& ((ListView) picker.findViewById(R.id.mListView)).getCount() > 4);
		ListView list = picker.findViewById(R.id.mListView);
		assertTrue(TestEnv.screen(picker).contains("[定位城市] [广州] [热门城市]"));

		// Row 1 is the located city under the [定位城市] header; picking it must store id 4401 and
		// name 广州 in the user settings.
		list.performItemClick(list.getChildAt(1), 1, 1); // the located city
		assertEquals("4401", TestEnv.binder().getUserSettingInfo().currcity_id);
		assertEquals("广州", TestEnv.binder().getUserSettingInfo().currcity_name);
		TestEnv.next(GestureLockActivity.class);
		MainActivity main = TestEnv.next(MainActivity.class);
		TestEnv.waitFor("shops", () -> !shops(main).isEmpty());
		assertEquals("广州", ((TextView) main.findViewById(R.id.txtCityName)).getText().toString());
		// Every shop loaded must belong to the picked city.
		for (CmdRespMetadata_shopinfo shop : shops(main)) assertEquals("4401", shop.cityid);
	}

	/** The catalogue user, saved as LoginActivity saves a login that asked for auto-login. */
	private void saveAutoLoginUser(String cityId, String cityName) {
		// The user row is saved before the settings, and together with autologin set to 1 the next
		// launch signs in without the login screen.
		DBdataUser user = TestEnv.binder().getUserBaseInfo();
		user.userid = 10001;
		user.loginid = "13800138000";
		user.loginpwd = "123456";
		user.defflag = 1;
		user.islogout = 0;
		TestEnv.binder().saveUserBaseInfo(user);
		DBdataSetting setting = TestEnv.binder().getUserSettingInfo();
		setting.autologin = 1;
		setting.currcity_id = cityId;
		setting.currcity_name = cityName;
		TestEnv.binder().saveUserSettingInfo(setting);
	}

	@Test
	public void aSavedCityAndAutoLoginLeadThroughTheGestureLockToTheUsersOpenRequests() {
		saveAutoLoginUser("4403", "深圳");
		MainActivity main = launchToMap();
		// Auto-login has finished by the time the map is shown.
		assertTrue(TestEnv.binder().getIsLogin());
		assertEquals("深圳", ((TextView) main.findViewById(R.id.txtCityName)).getText().toString());
		CmdE_ApplyMyservice apply = new CmdE_ApplyMyservice();
		// Creates an open request for user 10001 on the server; respcode 0 marks success.
		assertEquals(0, TestEnv.send(apply, new CmdResp_Common(), h -> apply.makeCmdRequestMessage(h, null, null, 10001, 1, null, null, null, "jpg", 0,
				"王先生", "13800138000", "天河路", "4401", 23.1291, 113.3240, 0)).respcode);
		// No lifecycle drives the activity here, so onResume is called directly to make the map
		// load the user's open requests.
		main.onResume(); // the user comes back to the map
		TestEnv.waitFor("the open request", () -> main.findViewById(R.id.widgetMainServiceInfo).isShown());
		assertEquals("修锁", ((TextView) main.findViewById(R.id.tvServiceTotalType)).getText().toString());

		CmdE_GetMyservicelist list = new CmdE_GetMyservicelist();
		// Lists the user's requests and cancels each one, so an open request does not carry over
		// into other tests.
		for (CmdRespMetadata_myserviceinfo open : TestEnv.send(list, new CmdRespE_GetMyservicelist(), h -> list.makeCmdRequestMessage(h, null, null, 10001, -1)).myservicelist) { // leave none open
			CmdE_CancelMyserviceing cancel = new CmdE_CancelMyserviceing();
			assertEquals(0, TestEnv.send(cancel, new CmdResp_Common(), h -> cancel.makeCmdRequestMessage(h, null, null, 10001, open.myserviceid)).respcode);
		}
	}

	@Test
	public void aFailedTokenStillGoesOn() {
		String server = System.getProperty("ngj.server");
		// The property is restored in finally so later tests reach the real server again.
		System.setProperty("ngj.server", "http://127.0.0.1:1"); // nothing listens there
		try {
			launch();
			TestEnv.next(CommSelectCity.class);
			// The token request failed, yet the app still reached the city picker with no token
			// stored.
			assertEquals(null, TestEnv.binder().getTokenInfo());
		} finally {
			System.setProperty("ngj.server", server);
		}
	}

	@Test
	public void theServiceTypeSwitchReloadsTheShops() {
		MainActivity main = launchToMap();
		TestEnv.waitFor("shops", () -> !shops(main).isEmpty());
		Set<Long> install = ids(shops(main));
		main.findViewById(R.id.layWidgetMainToolRepairLock).performClick();
		// The wait only ends once the repair-lock list differs from the first list, so the two
		// service types must return different shop sets.
		TestEnv.waitFor("repair shops", () -> !shops(main).isEmpty() && !ids(shops(main)).equals(install));

		// the whole map in sight: the position, then exactly the new list's shops, titled by their index
		AMap map = (AMap) field(main, "aMap");
		// getMapScreenMarkers returns only markers on screen, so zooming out to level 4 brings
		// every shop into view.
		map.moveCamera(CameraUpdateFactory.zoomTo(4));
		// The position marker has a null title and each shop's title is its list index, e.g. three
		// shops give "null …", "0 …", "1 …", "2 …"; sorting both lists compares them regardless of
		// marker order.
		List<String> want = new ArrayList<>(List.of("null " + new LatLng(23.1291, 113.3240))), held = new ArrayList<>();
		for (int i = 0; i < shops(main).size(); i++) want.add(i + " " + new LatLng(shops(main).get(i).rz_lat, shops(main).get(i).rz_lng));
		Marker second = null;
		for (Marker m : map.getMapScreenMarkers()) {
			held.add(m.getTitle() + " " + m.getPosition());
			// The marker titled "1" stands for shops(main).get(1), which needs at least two shops.
			if ("1".equals(m.getTitle())) second = m;
		}
		Collections.sort(want);
		Collections.sort(held);
		assertEquals(want, held);
		main.onMarkerClick(second); // as the map calls it on a tap
		// A tap must open ShopDetailActivity carrying that shop's id; the default 0 shows up if
		// the extra is missing.
		assertEquals(shops(main).get(1).shopid, TestEnv.next(ShopDetailActivity.class).getIntent().getLongExtra("shopid", 0));
	}

	@Test
	public void theServiceTypeSwitchBeforeAnyFixStillLoadsTheShops() {
		Application app = RuntimeEnvironment.getApplication();
		// With no last known GPS location, switching the service type must still load shops.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity main = launchToMap();
		main.findViewById(R.id.layWidgetMainToolRepairLock).performClick();
		TestEnv.waitFor("repair shops without a position", () -> !shops(main).isEmpty());
	}

	@Test
	public void aCityPickedFromTheTitleShowsItAndLoadsItsShops() {
		MainActivity main = launchToMap();
		TestEnv.waitFor("shops", () -> !shops(main).isEmpty());
		main.findViewById(R.id.txtCityName).performClick();
		// onPause is called by hand because the picker is started without the activity lifecycle
		// moving.
		main.onPause(); // the picker covers the map
		CommSelectCity picker = TestEnv.next(CommSelectCity.class);
		TestEnv.waitFor("the city list", () -> picker.findViewById(R.id.mListView) != null
				&& ((ListView) picker.findViewById(R.id.mListView)).getCount() > 4);
		ListView list = picker.findViewById(R.id.mListView);
		int row = 3;
		while (!((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvCityName)).getText().toString().equals("深圳")) row++;
		list.performItemClick(null, row, 0);
		// Robolectric does not hand the result back by itself, so the picker's result code is
		// passed to the map with the intent that started the picker.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), null);
		main.onResume();
		TestEnv.waitFor("深圳's shops", () -> ((TextView) main.findViewById(R.id.txtCityName)).getText().toString().equals("深圳")
				&& !shops(main).isEmpty() && shops(main).get(0).cityid.equals("4403"));
		for (CmdRespMetadata_shopinfo shop : shops(main)) assertEquals("4403", shop.cityid);
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceOnTheHomeMapStopsTheServiceAndClosesTheApp() {
		MainActivity main = launchToMap();
		// The first back press only shows the toast and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so the manager can later be replaced; checkExit turns
		// System.exit into an exception carrying its status.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second back press did not call System.exit.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restored even on failure, so other tests run without the exit trap.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
		// Exiting must also have asked to stop CmdDataService.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(CmdDataService.class.getName(), stopped.getComponent().getClassName());
	}
}
