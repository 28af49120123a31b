package com.rennenex.ngj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenex.ngj.activity.BaseActivity;
import com.rennenex.ngj.activity.LoginActivity;
import com.rennenex.ngj.cmd.AbsCmd;
import com.rennenex.ngj.cmd.CmdA_GetSmscode;
import com.rennenex.ngj.cmd.CmdA_Register;
import com.rennenex.ngj.cmd.req.metadata.CmdReqMetadataA_register;
import com.rennenex.ngj.cmd.resp.AbsCmdResp;
import com.rennenex.ngj.cmd.resp.CmdRespA_Login;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stub.server.StubServer;

/** What the device would do for the tests: the stub server on this machine, the app pointed at it
 * through the ngj.server setting, and CmdDataService handed to whoever binds it. */
public final class TestEnv {
	private static StubServer sServer;
	private static CmdDataService.CmdDataBinder sBinder;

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
		sBinder = (CmdDataService.CmdDataBinder) service.onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdDataService.class), sBinder);
		return service;
	}

	/** The binder of the service the last startService() created. */
	public static CmdDataService.CmdDataBinder binder() {
		return sBinder;
	}

	/** Sends a command as the screens do, through the data service in the session it holds; the reply is
	 * parsed into resp. True once it came. */
	public static <R extends AbsCmdResp> BooleanSupplier post(AbsCmd<R> cmd, R resp, Function<Handler, Message> make) {
		boolean[] done = new boolean[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				if (m.what == 32770 && cmd.checkMsgCmdResp((MsgCmdNetdataResp) m.obj)) {
					cmd.parserResponse(((MsgCmdNetdataResp) m.obj).bytedata);
					done[0] = true;
				}
			}
		};
		cmd.setSeqidRange(0x20001, 0x2ffff);
		cmd.setRespdataObj(resp);
		cmd.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");
		cmd.setCrypto(sBinder.getTokenInfo().uid, sBinder.getTokenInfo().sid, true, sBinder.getTokenInfo().secretkey, false, "");
		sBinder.sendCmdRequest(make.apply(h));
		return () -> done[0];
	}

	/** post(), then waits for the reply and returns it parsed. */
	public static <R extends AbsCmdResp> R send(AbsCmd<R> cmd, R resp, Function<Handler, Message> make) {
		waitFor(cmd.getCmd(), post(cmd, resp, make));
		return resp;
	}

	/** Registers a new mobile (password 123456) with the code the SMS stand-in sent, then logs it in on the
	 * login page, which gets a session first when none is held, as the start page would. Returns the mobile. */
	public static String newUser(LoginActivity login) {
		if (sBinder.getTokenInfo() == null) {
			try { // procAuth is protected
				Method auth = BaseActivity.class.getDeclaredMethod("procAuth", boolean.class, String.class, String.class, boolean.class, boolean.class, boolean.class);
				auth.setAccessible(true);
				auth.invoke(login, false, "", "", false, false, true);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		waitFor("token", () -> sBinder.getTokenInfo() != null);
		String mobile = "137" + (10000000 + new Random().nextInt(90000000));
		CmdA_GetSmscode sms = new CmdA_GetSmscode();
		assertEquals(0, send(sms, new CmdResp_Common(), h -> sms.makeCmdRequestMessage(h, "", "", mobile)).respcode);
		CmdReqMetadataA_register r = new CmdReqMetadataA_register();
		r.ua = r.net = r.clienttoken = "";
		r.mobile = mobile;
		r.passwd = "123456";
		r.smscode = server().getLastSmsCode(mobile);
		CmdA_Register reg = new CmdA_Register();
		assertEquals(0, send(reg, new CmdRespA_Login(), h -> reg.makeCmdRequestMessage(h, r)).respcode);
		((TextView) login.findViewById(R.id.etUserName)).setText(mobile);
		((TextView) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor("logged in", login::isFinishing);
		return mobile;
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
