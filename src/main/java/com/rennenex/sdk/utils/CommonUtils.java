package com.rennenex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date, preference and screen helpers.
 */
public class CommonUtils {

	/** 当前时间: true gives "yyyy-MM-dd HH:mm:ss", false gives "yyyy-MM-dd". */
	public static String getCurrDatetimeStr(boolean _withTime) {
		return new SimpleDateFormat(_withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(new Date());
	}

	/** {year, month, day} of a "yyyy-MM-dd[ HH:mm:ss]" string, month 1-12; null if it cannot be read. */
	public static int[] getDatevalue(String _datetime) {
		if (_datetime == null) {
			return null;
		}
		String[] parts = _datetime.trim().split("[ T]")[0].split("-");
		if (parts.length < 3) {
			return null;
		}
		try {
			return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** {year, month(1-12), day, hour, minute, second} of now. */
	public static int[] getDatetimeArray() {
		Calendar c = Calendar.getInstance();
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
	}

	/** True on the first call after install; the flag is then stored, so later calls give false. */
	public static boolean isFirstTimeStartApp(Context _context) {
		SharedPreferences sp = _context.getSharedPreferences("ngj_start", Context.MODE_PRIVATE);
		boolean first = sp.getBoolean("first_start", true);
		if (first) {
			sp.edit().putBoolean("first_start", false).commit();
		}
		return first;
	}

	public static int dip2px(Context _context, int _dip) {
		float scale = _context.getResources().getDisplayMetrics().density;
		return (int) (_dip * scale + 0.5f);
	}
}
