package com.rennenex.sdk.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP access of the data service. The system property ngj.server (e.g. http://127.0.0.1:8765)
 * points every fetched URL at another server.
 */
public class NetDataUtils {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * With ngj.server set, replaces scheme, host and port of _url by it and keeps path and query;
	 * unset, _url is returned as it is.
	 */
	public static String localUrl(String _url) {
		String server = System.getProperty("ngj.server");
		if (TextUtils.isEmpty(server) || _url == null) {
			return _url;
		}
		int idx = _url.indexOf("://");
		if (idx < 0) {
			return _url;
		}
		int end = idx + 3;
		while (end < _url.length() && "/?#".indexOf(_url.charAt(end)) < 0) {
			end++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + _url.substring(end);
	}

	/**
	 * POSTs _body as UTF-8 text (a GET when _body is null, as for images) and returns the reply's
	 * bytes, or null on any failure or a non-200 status.
	 */
	public static byte[] getCmd(String _url, String _body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(localUrl(_url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (_body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				byte[] body = _body.getBytes(StandardCharsets.UTF_8);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLoger.e("NetDataUtils", "getCmd " + _url + " : http " + conn.getResponseCode());
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (Exception e) {
			MyLoger.e("NetDataUtils", "getCmd " + _url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
