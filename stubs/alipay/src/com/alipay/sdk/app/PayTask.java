/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; no key is made for it). It
 * answers as if the user left the payment (6001). Only tests may switch it to paid
 * (setPaidForTest): then, as the payment service would, it first tells the notify address of the
 * order string (notify_url="...") that the trade succeeded, by an HTTP form POST of out_trade_no,
 * trade_status=TRADE_SUCCESS and total_fee, and then reports success (9000). pay() blocks: call it
 * off the main thread, as the caller does.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	private static volatile boolean sPaid = false;

	public PayTask(Activity _activity) {
	}

	/** Test code only: true makes every later pay() succeed and notify. */
	public static void setPaidForTest(boolean _paid) {
		sPaid = _paid;
	}

	public String pay(String _orderInfo) {
		if (!sPaid)
			return "resultStatus={6001};memo={用户中途取消};result={}";
		String notifyUrl = field(_orderInfo, "notify_url");
		if (notifyUrl.startsWith("http%3A") || notifyUrl.startsWith("https%3A"))
			notifyUrl = URLDecoder.decode(notifyUrl, StandardCharsets.UTF_8);
		if (!notifyUrl.isEmpty()) {
			String form = "out_trade_no=" + URLEncoder.encode(field(_orderInfo, "out_trade_no"), StandardCharsets.UTF_8)
					+ "&trade_status=TRADE_SUCCESS"
					+ "&total_fee=" + URLEncoder.encode(field(_orderInfo, "total_fee"), StandardCharsets.UTF_8);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
				Log.i("PayTask", "notify " + notifyUrl + ": HTTP " + conn.getResponseCode());
				conn.disconnect();
			} catch (IOException e) {
				Log.w("PayTask", "notify " + notifyUrl + " failed", e);
			}
		}
		return "resultStatus={9000};memo={};result={" + _orderInfo + "&success=\"true\"}";
	}

	/** The value of key="value" (quotes optional) in the order string, or "". */
	private static String field(String _orderInfo, String _key) {
		Matcher m = Pattern.compile("(?:^|&)" + _key + "=\"?([^\"&]*)\"?").matcher(_orderInfo == null ? "" : _orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
