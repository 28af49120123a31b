package com.rennenex.ngj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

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

	/** Runs the main looper until the condition holds (worker threads answer in the background). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}
}
