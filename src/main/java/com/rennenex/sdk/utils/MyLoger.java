package com.rennenex.sdk.utils;

import android.util.Log;

/**
 * Log wrapper used across the app; every call goes to android.util.Log.
 */
public class MyLoger {

	public static void v(String _tag, String _msg) {
		Log.v(_tag, String.valueOf(_msg));
	}

	public static void d(String _tag, String _msg) {
		Log.d(_tag, String.valueOf(_msg));
	}

	public static void i(String _tag, String _msg) {
		Log.i(_tag, String.valueOf(_msg));
	}

	public static void e(String _tag, String _msg) {
		Log.e(_tag, String.valueOf(_msg));
	}
}
