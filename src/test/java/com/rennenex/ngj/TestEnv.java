package com.rennenex.ngj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenex.ngj.service.CmdDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** What the device would do for the tests: the stub server on this machine, the app pointed at it
 * through the ngj.server setting, and CmdDataService handed to whoever binds it. */
public final class TestEnv {
	private static StubServer sServer;

	public static synchronized StubServer server() {
		if (sServer == null) {
			sServer = StubServer.start(0);
			System.setProperty("ngj.server", sServer.getBaseUrl());
		}
		return sServer;
	}

	/** Creates the service as Android would on the first bind, and lets every bind reach it. */
	public static CmdDataService startService() {
		server();
		Application app = RuntimeEnvironment.getApplication();
		CmdDataService service = Robolectric.setupService(CmdDataService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdDataService.class), service.onBind(null));
		return service;
	}

	/** Logs the catalogue user 13800138000 / 123456 in through LoginActivity, opened as the home map
	 * opens it (city 广州), and returns when it has closed with result 1. Call after startService(). */
	public static void login() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.rennenex.ngj.activity.LoginActivity.class);
		intent.putExtra("userCityName", "广州");
		intent.putExtra("userCityId", "4401");
		Activity login = start(intent);
		((TextView) login.findViewById(R.id.etUserName)).setText("13800138000");
		((TextView) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("login", login::isFinishing);
		if (shadowOf(login).getResultCode() != 1) throw new AssertionError("not logged in: " + screen(login));
	}

	/** The device's position, as its GPS would report it. */
	public static void setLocation(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper until the condition holds (worker threads answer in the background). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Starts the activity that the intent names, as Android would, and brings it to the front. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app asks for another activity, then starts it; null when none is asked for
	 * within the given time (the screen waits for the user). */
	public static <T extends Activity> T next(long ms) {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + ms;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		return intent == null ? null : start(intent);
	}

	/** The next activity the app starts, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> expected) {
		Activity a = next(15000);
		if (a == null || a.getClass() != expected) throw new AssertionError("expected " + expected.getSimpleName() + " but got " + a);
		return expected.cast(a);
	}

	/** The activity's name and the texts a user sees on it. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(":");
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) text = ((TextView) view).getHint();
			if (text != null && text.length() > 0) out.append(" [").append(text).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
