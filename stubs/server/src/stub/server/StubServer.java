// Stand-in for the app's backend server (its real server can't be had): HTTP on 127.0.0.1 with the
// <REQ>/<RESP> framing, the AES scheme of AESCrypto, the images and pages it links to, the uploads it
// stores, and the payment service's notify address. Commands and state live in Store.
package stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private final String base;
	private final Store store;

	private StubServer(int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		store = new Store(base);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public String getBaseUrl() { return base; }

	/** The last SMS code sent to the mobile (the stand-in for reading the SMS), or null. */
	public String getLastSmsCode(String mobile) { return store.lastSmsCode(mobile); }

	/** Delay after which shops near a request that offer its service answer it (default 3000 ms). */
	public void setAnswerDelayMs(long ms) { synchronized (store) { store.answerDelayMs = ms; } }

	/** Delay of a paid order to in-service, and again to done-awaiting-confirmation (default 5000 ms). */
	public void setServiceDelayMs(long ms) { synchronized (store) { store.serviceDelayMs = ms; } }

	/** How long a request waits for answers, in seconds (default 60). */
	public void setAnswerWindowSec(int sec) { synchronized (store) { store.answerWindowSec = sec; } }

	/** How long a done order waits for the user's confirmation before it completes by itself, in seconds (default 86400). */
	public void setAutoConfirmSec(int sec) { synchronized (store) { store.autoConfirmSec = sec; } }

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println(s.getBaseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) send(x, 200, "image/png", name.contains("..") ? null : Catalogue.resource("img/" + name));
			else if (path.startsWith("/file/")) send(x, 200, name.endsWith("jpg") ? "image/jpeg" : "application/octet-stream", store.file(name));
			else if (path.startsWith("/page/")) send(x, 200, "text/html; charset=utf-8", page(name.replace(".html", "")));
			else if (path.equals("/notify/alipay")) {
				Map<String, String> f = form(x.getRequestURI().getRawQuery());
				f.putAll(form(body(x)));
				send(x, 200, "text/plain", store.notifyPaid(f.get("out_trade_no"), f.get("trade_status")).getBytes());
			} else {
				String b = body(x);
				if (!b.contains("<REQ>")) b = URLDecoder.decode(b, StandardCharsets.UTF_8);
				int i = b.indexOf("<REQ>"), j = b.lastIndexOf("</REQ>");
				String req = i < 0 || j < i ? "" : b.substring(i + 5, j).trim();
				Map<String, String> q = form(x.getRequestURI().getRawQuery());
				String resp = "<RESP>" + store.command(q.get("uid"), q.get("sid"), req) + "</RESP>";
				send(x, 200, "text/plain; charset=utf-8", resp.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", null);
		}
	}

	private static String body(HttpExchange x) throws IOException {
		return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private byte[] page(String name) throws Exception {
		String title = null, text = null;
		if (name.matches("msg\\d+")) {
			text = store.msgText(Long.parseLong(name.substring(3)));
			title = "消息";
		} else if (store.cat.pages.has(name)) {
			JSONArray p = store.cat.pages.getJSONArray(name);
			title = p.getString(0);
			text = p.getString(1);
		}
		return text == null ? null : ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
			+ "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
		if (data == null) {
			code = 404;
			data = "not found".getBytes();
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, data.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(data);
		}
		x.close();
	}
}
