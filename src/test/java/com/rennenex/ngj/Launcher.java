package com.rennenex.ngj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the program (not a test; README says how): the stub server, then the manifest's launcher
 * activity under Robolectric, printing each screen it reaches until one waits for the user. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() {
		TestEnv.setLocation(23.1291, 113.3240); // Guangzhou, Tianhe
		TestEnv.startService();
		System.out.println("stub server: " + TestEnv.server().getBaseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = TestEnv.start(launch);
		while (screen != null) {
			Activity following = TestEnv.next(5000);
			System.out.println("SCREEN " + TestEnv.screen(screen));
			screen = following;
		}
		System.out.println("(waiting for the user)");
	}
}
