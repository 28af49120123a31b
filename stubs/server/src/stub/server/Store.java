// Stand-in for the app's backend server: the state it keeps (sessions, users, SMS codes, addresses,
// service requests, orders, comments, feedback, messages, uploads) and every command of the protocol.
// The shops' side is evaluated lazily from timestamps whenever a user's data is read.
package stub.server;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rennenex.sdk.utils.AESCrypto;
import com.rennenex.sdk.utils.MD5;

final class Store {
	static final int PAGE = 20, MAX_OPEN = 3, REACH_M = 20000, SMS_PER_DAY = 30;
	static final long SMS_TTL_MS = 10 * 60_000L;
	static final String[] SERVICE = {"锁具安装", "锁具维修", "开锁"};
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	long answerDelayMs = 3000, serviceDelayMs = 5000;
	int answerWindowSec = 60, autoConfirmSec = 86400;

	final String base;
	final Catalogue cat;
	final Random rnd = new Random();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String[]> sms = new HashMap<>(); // mobile -> {code, sent ms}
	final Map<String, Integer> smsCount = new HashMap<>(); // mobile|day -> count
	final Map<String, byte[]> files = new HashMap<>();
	final List<JSONObject> users, comments, addrs = new ArrayList<>(), feedbacks = new ArrayList<>(),
		msgs = new ArrayList<>(), requests = new ArrayList<>(), orders = new ArrayList<>();
	long nextId = 50001, now;

	static final class Session {
		String uid, sid, key;
		long userid, createtime;
	}

	static final class Fail extends RuntimeException {
		final int code;
		Fail(int c) { super(null, null, false, false); code = c; }
	}

	Store(String base) throws Exception {
		this.base = base;
		cat = new Catalogue(base);
		users = cat.users;
		comments = cat.comments;
		for (JSONObject u : users) fillUser(u);
	}

	static Fail fail(int code) { return new Fail(code); }

	static void need(boolean ok, int code) { if (!ok) throw fail(code); }

	String t(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(FMT); }

	String rand(int n, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(chars.charAt(rnd.nextInt(chars.length())));
		return b.toString();
	}

	/** Runs one command; text is the inside of REQ (plain JSON or AES text). Never throws. */
	synchronized JSONObject command(String uid, String sid, String text) {
		JSONObject r = new JSONObject();
		try {
			now = System.currentTimeMillis();
			Session s = uid == null ? null : sessions.get(uid);
			if (s != null && !s.sid.equals(sid)) s = null;
			need(!text.isEmpty(), 29);
			JSONObject q;
			if (text.startsWith("{")) q = new JSONObject(text);
			else {
				need(s != null, 3);
				try {
					q = new JSONObject(AESCrypto.decrypt(s.key, text.replace(' ', '+')));
				} catch (Exception e) {
					throw fail(19);
				}
			}
			String cmd = q.optString("cmd");
			need(!cmd.isEmpty(), 29);
			need(s != null || cmd.equals("get_token"), 3);
			if (s != null && s.userid != 0) tickUser(s.userid);
			r.put("respcode", 0);
			run(cmd, q, s, r);
		} catch (Fail f) {
			r = new JSONObject();
			try { r.put("respcode", f.code); } catch (JSONException e) { throw new IllegalStateException(e); }
		} catch (Exception e) {
			e.printStackTrace();
			r = new JSONObject();
			try { r.put("respcode", e instanceof JSONException ? 4 : 99); } catch (JSONException x) { throw new IllegalStateException(x); }
		}
		return r;
	}

	private void run(String cmd, JSONObject q, Session s, JSONObject r) throws Exception {
		switch (cmd) {
		case "get_token": getToken(q, r); break;
		case "update_token": r.put("tokeninfo", token(s)); break;
		case "login": login(q, s, r); break;
		case "logout": s.userid = 0; break;
		case "register": register(q, s, r); break;
		case "get_smscode": smscode(q.getString("mobile")); break;
		case "reset_password": resetPassword(q); break;
		case "password": password(q, me(q, s)); break;
		case "get_citylist": citylist(q, r); break;
		case "get_brandlist": brandlist(q, r); break;
		case "get_modelist": {
			JSONArray a = new JSONArray();
			long b = q.optLong("brandid");
			for (JSONObject m : cat.models) if (b <= 0 || m.getLong("brandid") == b) a.put(m);
			r.put("modelist", a);
			break;
		}
		case "get_commentlist": commentlist(q, r); break;
		case "get_shopinfo": {
			JSONObject shop = shop(q.getLong("shopid"));
			r.put("shopinfo", shopOut(shop, 0, 0));
			if (q.optInt("commentflag") == 1) commentlist(q, r);
			break;
		}
		case "get_shoplist": shoplist(q, r); break;
		case "get_useraddrlist": addrlist(q, me(q, s), r); break;
		case "add_useraddr": addAddr(q, me(q, s)); break;
		case "del_useraddr": addrs.remove(myAddr(q, me(q, s))); break;
		case "feedback": feedback(q, s); break;
		case "get_userinfo": r.put("userinfo", Catalogue.out(user(me(q, s)))); break;
		case "set_userinfo": setUserinfo(q, me(q, s), r); break;
		case "get_pushmsg": case "get_offlinepushmsg": pushmsg(cmd, me(q, s), r); break;
		case "apply_myservice": apply(q, me(q, s)); break;
		case "get_myservicelist": {
			JSONArray a = new JSONArray();
			long u = me(q, s);
			for (int i = requests.size() - 1; i >= 0; i--)
				if (requests.get(i).getLong("userid") == u && open(requests.get(i))) a.put(msOut(requests.get(i)));
			r.put("myservicelist", a);
			break;
		}
		case "get_myserviceing_shoplist": serviceShops(q, me(q, s), r); break;
		case "req_tjshop": reqTjshop(q, me(q, s)); break;
		case "cancel_myserviceing": {
			JSONObject ms = myRequest(q, me(q, s));
			need(open(ms), 16);
			ms.put("svstatus", 9).put("svstatustime", t(now));
			break;
		}
		case "get_voucherinfo": me(q, s); r.put("voucherinfo", Catalogue.out(coupon(q.getString("codeid")))); break;
		case "confirm_myserviceing": confirm(q, me(q, s), r); break;
		case "get_orderinfo": orderinfo(myOrder(q, me(q, s)), r); break;
		case "get_orderlist": orderlist(q, me(q, s), r); break;
		case "get_orderldata": {
			int pay = 0, confirm = 0, comment = 0;
			for (JSONObject o : userOrders(me(q, s))) {
				int st = o.getInt("orderstatus");
				pay += st == 0 ? 1 : 0;
				confirm += st == 3 ? 1 : 0;
				comment += st == 4 && o.getInt("commentflag") == 0 ? 1 : 0;
			}
			r.put("waitpayno", pay).put("waitconfirmno", confirm).put("waitcommentno", comment);
			break;
		}
		case "get_payparam": payparam(q, me(q, s), r); break;
		case "cancel_order": {
			JSONObject o = myOrder(q, me(q, s));
			need(o.getInt("orderstatus") == 0, 16);
			status(o, 9, now).put("orderstatuscause", "用户取消订单");
			JSONObject c = Catalogue.find(cat.coupons, "vcode", o.getString("voucherid"));
			if (c != null) c.put("useflag", 0);
			JSONObject u = user(o.getLong("userid"));
			u.put("svrcancelno", u.getInt("svrcancelno") + 1);
			msg(o.getLong("userid"), 2, o.getLong("orderid"), 1, "订单" + o.getLong("orderid") + "已取消", now);
			break;
		}
		case "finish_order": {
			JSONObject o = myOrder(q, me(q, s));
			need(o.getInt("orderstatus") == 3, 16);
			finish(o, now);
			break;
		}
		case "comment_order": comment(q, me(q, s)); break;
		case "refund_order": {
			JSONObject o = myOrder(q, me(q, s));
			int st = o.getInt("orderstatus");
			need(st >= 1 && st <= 3 && o.getInt("refundflag") == 0, 16);
			o.put("refundflag", 1).put("refundtime1", t(now)).put("_note", q.optString("note"));
			msg(o.getLong("userid"), 2, o.getLong("orderid"), 1, "订单" + o.getLong("orderid") + "的退款申请已提交", now);
			break;
		}
		case "get_adlist": {
			JSONArray a = new JSONArray();
			String city = q.optString("cityid");
			int ch = q.optInt("adchannelid");
			for (JSONObject ad : cat.ads)
				if ((ad.getString("cityid").isEmpty() || ad.getString("cityid").equals(city)) && Catalogue.has(ad.getJSONArray("_channels"), ch))
					a.put(Catalogue.out(ad).put("cityid", city).put("adchannelid", ch));
			r.put("adlist", a);
			break;
		}
		default: throw fail(1);
		}
	}

	// ---- sessions and accounts ----

	private void getToken(JSONObject q, JSONObject r) throws Exception {
		Session s = new Session();
		do s.uid = rand(8, "0123456789"); while (sessions.containsKey(s.uid));
		s.sid = rand(32, "0123456789abcdef");
		s.key = rand(16, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
		s.createtime = now / 1000;
		sessions.put(s.uid, s);
		r.put("upinfo", new JSONObject().put("upgrade", 0).put("upgradeurl", "").put("newver", q.optString("ver")));
		r.put("tokeninfo", token(s)).put("cfginfo", cat.cfg);
	}

	private JSONObject token(Session s) throws JSONException {
		return new JSONObject().put("uid", s.uid).put("sid", s.sid).put("secretkey", s.key).put("createtime", s.createtime);
	}

	/** The session's user; 23 when nobody is logged in or the body names another user. */
	private long me(JSONObject q, Session s) {
		need(s.userid != 0 && (!q.has("userid") || q.optLong("userid") == s.userid), 23);
		return s.userid;
	}

	JSONObject user(long id) { return Catalogue.find(users, "userid", id); }

	private JSONObject userByMobile(String m) { return Catalogue.find(users, "loginid", m); }

	private void fillUser(JSONObject u) throws JSONException {
		String lid = u.getString("loginid");
		if (!u.has("nickname")) u.put("nickname", lid);
		if (!u.has("sex")) u.put("sex", 0);
		if (!u.has("registtime")) u.put("registtime", t(now));
		u.put("bindmobile", lid).put("userphoto", base + "/img/avatar.png").put("svrcancelno", 0).put("svrfinishno", 0)
			.put("clientloginnum", 0).put("clientlastlogindate", "").put("updatetime", u.getString("registtime"));
	}

	private static boolean pwdOk(JSONObject u, String given) throws Exception {
		String p = u.getString("_passwd");
		return p.equals(given) || new MD5().getMD5ofStr(p).equalsIgnoreCase(given);
	}

	private void login(JSONObject q, Session s, JSONObject r) throws Exception {
		JSONObject u = userByMobile(q.getString("loginid"));
		need(u != null, 8);
		need(pwdOk(u, q.getString("passwd")), 9);
		s.userid = u.getLong("userid");
		u.put("clientloginnum", u.getInt("clientloginnum") + 1).put("clientlastlogindate", t(now));
		tickUser(s.userid);
		r.put("userinfo", Catalogue.out(u));
	}

	private static void checkMobile(String m) { need(m.matches("1\\d{10}"), 2); }

	private static void checkPwd(String p) { need(p.length() >= 6 && p.length() <= 20, 4); }

	private void checkSms(String mobile, String code) {
		String[] c = sms.get(mobile);
		need(c != null && c[0].equals(code) && now - Long.parseLong(c[1]) <= SMS_TTL_MS, 26);
		c[1] = "0"; // used: still readable through getLastSmsCode, no longer valid
	}

	private void smscode(String mobile) {
		checkMobile(mobile);
		String day = mobile + "|" + t(now).substring(0, 10);
		int n = smsCount.getOrDefault(day, 0);
		need(n < SMS_PER_DAY, 30);
		smsCount.put(day, n + 1);
		String code = rand(6, "0123456789");
		sms.put(mobile, new String[] {code, String.valueOf(now)});
		System.out.println("[stub sms] to " + mobile + ": your code is " + code);
	}

	private void register(JSONObject q, Session s, JSONObject r) throws Exception {
		String m = q.getString("mobile"), p = q.getString("passwd");
		checkMobile(m);
		checkPwd(p);
		need(userByMobile(m) == null, 25);
		checkSms(m, q.getString("smscode"));
		JSONObject u = new JSONObject().put("userid", nextId++).put("loginid", m).put("_passwd", p);
		fillUser(u);
		users.add(u);
		s.userid = u.getLong("userid");
		u.put("clientloginnum", 1).put("clientlastlogindate", t(now));
		r.put("userinfo", Catalogue.out(u));
	}

	private void resetPassword(JSONObject q) throws Exception {
		String m = q.getString("mobile"), p = q.getString("newpasswd");
		JSONObject u = userByMobile(m);
		need(u != null, 8);
		checkPwd(p);
		checkSms(m, q.getString("smscode"));
		u.put("_passwd", p).put("updatetime", t(now));
	}

	private void password(JSONObject q, long uid) throws Exception {
		JSONObject u = user(uid);
		need(pwdOk(u, q.getString("oldpasswd")), 9);
		checkPwd(q.getString("newpasswd"));
		u.put("_passwd", q.getString("newpasswd")).put("updatetime", t(now));
	}

	private void setUserinfo(JSONObject q, long uid, JSONObject r) throws Exception {
		JSONObject u = user(uid);
		if (!q.optString("nickname").isEmpty()) u.put("nickname", q.getString("nickname"));
		if (q.has("sex")) {
			need(q.getInt("sex") >= 0 && q.getInt("sex") <= 2, 4);
			u.put("sex", q.getInt("sex"));
		}
		if (q.has("userphoto_data")) {
			String url = upload(q.getString("userphoto_data"), q.optString("userphoto_ext", "jpg"));
			u.put("userphoto", url);
			r.put("userphoto", url);
		}
		u.put("updatetime", t(now));
	}

	/** Stores Base64 data and returns the new URL it is served under. */
	private String upload(String b64, String ext) {
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			throw fail(4);
		}
		String name = (nextId++) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "bin");
		files.put(name, data);
		return base + "/file/" + name;
	}

	// ---- catalogue lists ----

	private void citylist(JSONObject q, JSONObject r) throws JSONException {
		String p = q.optString("provinceid"), name = q.optString("cityname");
		JSONArray a = new JSONArray();
		for (JSONObject c : cat.cities)
			if ((p.length() < 2 || c.getString("provinceid").equals(p)) && c.getString("cityname").contains(name)) a.put(Catalogue.out(c));
		r.put("citylist", a);
	}

	private void brandlist(JSONObject q, JSONObject r) throws JSONException {
		String name = q.optString("brandname").trim().toLowerCase();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : cat.brands) {
			if (!b.getString("brandname").toLowerCase().contains(name)) continue;
			int n = 0;
			for (JSONObject m : cat.models) n += m.getLong("brandid") == b.getLong("brandid") ? 1 : 0;
			l.add(Catalogue.out(b).put("modelnum", n));
		}
		l.sort(Comparator.comparingInt(b -> -b.optInt("tjflag")));
		r.put("brandlist", new JSONArray(l));
	}

	private void commentlist(JSONObject q, JSONObject r) throws JSONException {
		long shop = q.optLong("shopid"), order = q.optLong("orderid");
		List<JSONObject> l = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i);
			if ((shop <= 0 || c.getLong("shopid") == shop) && (order <= 0 || c.getLong("orderid") == order)) l.add(c);
		}
		r.put("total", l.size()).put("commentlist", page(l, q));
	}

	static JSONArray page(List<JSONObject> l, JSONObject q) throws JSONException {
		int n = q.optInt("pagenum") <= 0 ? PAGE : q.optInt("pagenum"), p = Math.max(1, q.optInt("pageno", 1));
		JSONArray a = new JSONArray();
		for (int i = (p - 1) * n; i < Math.min(l.size(), p * n); i++) a.put(Catalogue.out(l.get(i)));
		return a;
	}

	private JSONObject shop(long id) {
		JSONObject s = Catalogue.find(cat.shops, "shopid", id);
		need(s != null, 12);
		return s;
	}

	static int dist(double la1, double lo1, double la2, double lo2) {
		double dla = Math.toRadians(la2 - la1), dlo = Math.toRadians(lo2 - lo1);
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dlo / 2), 2);
		return (int) Math.round(12742000 * Math.asin(Math.sqrt(h)));
	}

	private static boolean known(double lat, double lng) { return lat != 0 || lng != 0; }

	/** The shop as shopinfo: comment stats from its comments, juli in metres from (lat, lng) when known. */
	private JSONObject shopOut(JSONObject s, double lat, double lng) throws JSONException {
		int n = 0, sum = 0;
		for (JSONObject c : comments)
			if (c.getLong("shopid") == s.getLong("shopid")) { n++; sum += c.getInt("comment_stars"); }
		return Catalogue.out(s).put("comment_num", n).put("comment_stars", n == 0 ? 0 : Math.round((float) sum / n))
			.put("juli", known(lat, lng) ? dist(lat, lng, s.getDouble("rz_lat"), s.getDouble("rz_lng")) : 0);
	}

	private void shoplist(JSONObject q, JSONObject r) throws JSONException {
		String city = q.optString("cityid");
		int type = q.optInt("servicetype", -1);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : cat.shops)
			if ((city.isEmpty() || s.getString("cityid").equals(city)) && (type < 0 || Catalogue.has(s.getJSONArray("_types"), type)))
				l.add(shopOut(s, q.optDouble("userlat", 0), q.optDouble("userlng", 0)));
		l.sort(Comparator.comparingInt(s -> s.optInt("juli")));
		r.put("total", l.size()).put("shoplist", new JSONArray(l));
	}

	// ---- addresses, feedback, messages ----

	private void addrlist(JSONObject q, long uid, JSONObject r) throws JSONException {
		String k = q.optString("keyword");
		List<JSONObject> l = new ArrayList<>();
		for (int i = addrs.size() - 1; i >= 0; i--) {
			JSONObject a = addrs.get(i);
			if (a.getLong("userid") == uid && (a.getString("city") + a.getString("addr") + a.getString("note")).contains(k)) l.add(a);
		}
		r.put("useraddrlist", page(l, q));
	}

	private JSONObject myAddr(JSONObject q, long uid) throws JSONException {
		JSONObject a = Catalogue.find(addrs, "addrid", q.getLong("addrid"));
		need(a != null, 12);
		need(a.getLong("userid") == uid, 11);
		return a;
	}

	private void addAddr(JSONObject q, long uid) throws JSONException {
		for (String k : new String[] {"city", "addr", "note"}) need(!q.optString(k).trim().isEmpty(), 4);
		JSONObject a;
		if (q.optLong("addrid") == 0) addrs.add(a = new JSONObject().put("addrid", nextId++).put("userid", uid));
		else a = myAddr(q, uid);
		a.put("province", q.optString("province")).put("city", q.getString("city")).put("addr", q.getString("addr"))
			.put("note", q.getString("note")).put("lat", q.optDouble("lat", 0)).put("lng", q.optDouble("lng", 0)).put("updatetime", t(now));
	}

	private void feedback(JSONObject q, Session s) throws JSONException {
		need(!q.has("userid") || q.optLong("userid") == s.userid, 23);
		need(!q.optString("content").trim().isEmpty(), 4);
		feedbacks.add(new JSONObject().put("userid", s.userid).put("content", q.getString("content"))
			.put("name", q.optString("name")).put("mobile", q.optString("mobile")).put("time", t(now)));
	}

	/** Records a message for the user: cid 1 = service request, 2 = order; type 2 links to a page. */
	private void msg(long uid, int cid, long did, int type, String alert, long at) throws JSONException {
		long id = nextId++;
		msgs.add(new JSONObject().put("id", id).put("userid", uid).put("cid", cid).put("did", did).put("type", type)
			.put("alert", alert).put("dataurl", type == 2 ? base + "/page/msg" + id + ".html" : "").put("pushtime", t(at)).put("_pulled", false));
	}

	private void pushmsg(String cmd, long uid, JSONObject r) throws JSONException {
		boolean offline = cmd.equals("get_offlinepushmsg");
		JSONArray a = new JSONArray();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			JSONObject m = msgs.get(i);
			if (m.getLong("userid") != uid || offline && m.getBoolean("_pulled")) continue;
			a.put(Catalogue.out(m));
			if (offline) m.put("_pulled", true);
		}
		r.put("pushmsglist", a);
	}

	/** The text of a message page, or null. */
	synchronized String msgText(long id) {
		JSONObject m = Catalogue.find(msgs, "id", id);
		return m == null ? null : m.optString("alert");
	}

	// ---- service requests ----

	private static boolean open(JSONObject ms) { return ms.optInt("svstatus") < 2; }

	private JSONObject myRequest(JSONObject q, long uid) throws JSONException {
		JSONObject ms = Catalogue.find(requests, "myserviceid", q.getLong("myserviceid"));
		need(ms != null && ms.getLong("userid") == uid, 12);
		return ms;
	}

	/** Shops that can answer: the designated one, or those offering the service within reach (or in the city). */
	private List<JSONObject> candidates(JSONObject ms, boolean broadcast) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		int type = ms.getInt("servicetype");
		double lat = ms.getDouble("mylat"), lng = ms.getDouble("mylng");
		for (JSONObject s : cat.shops) {
			if (!Catalogue.has(s.getJSONArray("_types"), type)) continue;
			if (!broadcast && ms.getLong("zdshopid") != 0 ? s.getLong("shopid") == ms.getLong("zdshopid")
				: known(lat, lng) ? dist(lat, lng, s.getDouble("rz_lat"), s.getDouble("rz_lng")) <= REACH_M
				: s.getString("cityid").equals(ms.getString("_cityid"))) l.add(s);
		}
		if (known(lat, lng)) l.sort(Comparator.comparingInt(s -> dist(lat, lng, s.optDouble("rz_lat"), s.optDouble("rz_lng"))));
		return l;
	}

	private void apply(JSONObject q, long uid) throws Exception {
		int type = q.getInt("servicetype");
		need(type >= 0 && type <= 2, 4);
		for (String k : new String[] {"myname", "mymobile", "myaddr"}) need(!q.optString(k).trim().isEmpty(), 4);
		int open = 0;
		for (JSONObject ms : requests) open += ms.getLong("userid") == uid && open(ms) ? 1 : 0;
		need(open < MAX_OPEN, 15);
		JSONObject ms = new JSONObject().put("myserviceid", nextId++).put("userid", uid).put("servicetype", type);
		if (type == 0) {
			JSONObject m = Catalogue.find(cat.models, "modelid", q.optLong("svmodelid"));
			need(m != null, 4);
			JSONObject b = Catalogue.find(cat.brands, "brandid", m.getLong("brandid"));
			ms.put("svprice", m.getInt("ckprice")).put("svbrandid", b.getString("brandid")).put("svbrandname", b.getString("brandname"))
				.put("svmodelid", m.getLong("modelid")).put("svmodelname", m.getString("modelname"));
		} else {
			ms.put("svprice", cat.cfg.getInt(type == 1 ? "svxsmoney" : "svksmoney")).put("svbrandid", "").put("svbrandname", "")
				.put("svmodelid", 0).put("svmodelname", "");
		}
		ms.put("myname", q.getString("myname")).put("mymobile", q.getString("mymobile")).put("myaddr", q.getString("myaddr"))
			.put("mylat", q.optDouble("mylat", 0)).put("mylng", q.optDouble("mylng", 0)).put("_cityid", q.optString("cityid"))
			.put("zdshopid", q.optLong("ordershopid")).put("orderid", 0).put("svstatus", 0).put("svstatustime", t(now))
			.put("shopflag", 0).put("shopflagtime", "").put("createdate", t(now)).put("_ans", new JSONObject());
		need(!candidates(ms, false).isEmpty(), 7);
		ms.put("svyynote", q.optString("svyynote_data").isEmpty() ? "" : upload(q.getString("svyynote_data"), q.optString("svyynote_ext", "amr")));
		ms.put("svimg", q.optString("svimg_data").isEmpty() ? "" : upload(q.getString("svimg_data"), q.optString("svimg_ext", "jpg")));
		restart(ms);
		requests.add(ms);
	}

	private void restart(JSONObject ms) throws JSONException {
		long end = now + answerWindowSec * 1000L;
		ms.put("_sent", now).put("_end", end).put("svendtime", t(end));
	}

	private void answer(JSONObject ms, JSONObject shop, long at) throws JSONException {
		ms.getJSONObject("_ans").put(shop.getString("shopid"), t(at));
		if (ms.getInt("shopflag") == 0)
			msg(ms.getLong("userid"), 1, ms.getLong("myserviceid"), 1, shop.getString("rz_name") + "已响应您的" + SERVICE[ms.getInt("servicetype")] + "请求", at);
		ms.put("shopflag", 1).put("shopflagtime", t(at)).put("svstatus", 1).put("svstatustime", t(at));
	}

	private void tick(JSONObject ms) throws JSONException {
		long at = ms.getLong("_sent") + answerDelayMs;
		if (ms.getInt("svstatus") == 0 && now >= at && at <= ms.getLong("_end"))
			for (JSONObject s : candidates(ms, false)) answer(ms, s, at);
	}

	private JSONObject msOut(JSONObject ms) throws JSONException {
		return Catalogue.out(ms).put("svendtime_sec", Math.max(0, (ms.getLong("_end") - now) / 1000));
	}

	private void serviceShops(JSONObject q, long uid, JSONObject r) throws JSONException {
		JSONObject ms = myRequest(q, uid), ans = ms.getJSONObject("_ans");
		List<JSONObject> l = candidates(ms, false);
		for (JSONObject s : cat.shops) if (ans.has(s.getString("shopid")) && !l.contains(s)) l.add(s);
		JSONArray a = new JSONArray();
		for (JSONObject s : l) {
			String id = s.getString("shopid");
			a.put(shopOut(s, ms.getDouble("mylat"), ms.getDouble("mylng")).put("shopstatus", ans.has(id) ? 1 : 0).put("shopstatustime", ans.optString(id)));
		}
		r.put("total", l.size()).put("myserviceinfo", msOut(ms)).put("shoplist", a);
	}

	private void reqTjshop(JSONObject q, long uid) throws JSONException {
		JSONObject ms = myRequest(q, uid);
		need(open(ms), 16);
		int flag = q.getInt("flag");
		if (flag == 0) restart(ms);
		else if (flag == 1) {
			if (ms.getInt("shopflag") != 0) return;
			List<JSONObject> l = candidates(ms, true);
			need(!l.isEmpty(), 7);
			answer(ms, l.get(0), now);
		} else throw fail(4);
	}

	private JSONObject coupon(String code) throws JSONException {
		JSONObject c = Catalogue.find(cat.coupons, "vcode", code);
		need(c != null, 40);
		need(c.getInt("useflag") == 0, 41);
		need(c.getString("endtime").compareTo(t(now)) > 0, 42);
		need(c.optInt("_limited") == 0, 44);
		return c;
	}

	private void confirm(JSONObject q, long uid, JSONObject r) throws Exception {
		JSONObject ms = myRequest(q, uid);
		need(ms.getInt("svstatus") != 2, 14);
		need(open(ms), 16);
		JSONObject shop = shop(q.getLong("shopid"));
		if (!ms.getJSONObject("_ans").has(shop.getString("shopid"))) throw fail(now > ms.getLong("_end") ? 17 : 13);
		String code = q.optString("voucherid");
		JSONObject c = code.isEmpty() ? null : coupon(code);
		int price = ms.getInt("svprice"), money = Math.max(0, price - (c == null ? 0 : c.getInt("price")));
		if (c != null) c.put("useflag", 1);
		long id = nextId++;
		JSONObject o = new JSONObject().put("orderid", id).put("userid", uid).put("shopid", shop.getLong("shopid"))
			.put("shopname", shop.getString("rz_name")).put("shopphoto", shop.getString("photo")).put("shopphone", shop.getString("rz_phone"))
			.put("servicetype", ms.getInt("servicetype")).put("goodsprice", price).put("usevouprice", money).put("voucherid", code)
			.put("svrcodeid", 100000000000L + rnd.nextLong(900000000000L)).put("ordermobile", ms.getString("mymobile"))
			.put("ordermoney", money).put("ordertime", t(now)).put("orderstatus", 0).put("orderstatustime", t(now))
			.put("commentflag", 0).put("comment_stars", 0).put("paytype", 0).put("paytime1", "").put("refundflag", 0)
			.put("refundtime1", "").put("refundtime2", "").put("orderstatuscause", "").put("_ms", ms.getLong("myserviceid"));
		orders.add(o);
		ms.put("orderid", id).put("svstatus", 2).put("svstatustime", t(now));
		if (money == 0) paid(o, 9);
		else msg(uid, 2, id, 2, "订单" + id + "已生成，请尽快付款", now);
		r.put("orderid", id).put("ordermoney", money);
	}

	// ---- orders ----

	private List<JSONObject> userOrders(long uid) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).getLong("userid") == uid) l.add(orders.get(i));
		return l;
	}

	private JSONObject myOrder(JSONObject q, long uid) throws JSONException {
		JSONObject o = Catalogue.find(orders, "orderid", q.getLong("orderid"));
		need(o != null && o.getLong("userid") == uid, 12);
		return o;
	}

	private JSONObject status(JSONObject o, int st, long at) throws JSONException {
		return o.put("orderstatus", st).put("orderstatustime", t(at));
	}

	private void paid(JSONObject o, int paytype) throws JSONException {
		status(o, 1, now).put("paytype", paytype).put("paytime1", t(now)).put("_paid", now);
		msg(o.getLong("userid"), 2, o.getLong("orderid"), 2, "订单" + o.getLong("orderid") + "已支付，等待师傅上门服务", now);
	}

	private void finish(JSONObject o, long at) throws JSONException {
		status(o, 4, at);
		JSONObject u = user(o.getLong("userid")), s = shop(o.getLong("shopid"));
		u.put("svrfinishno", u.getInt("svrfinishno") + 1);
		s.put("myservice_num", s.getInt("myservice_num") + 1);
		msg(o.getLong("userid"), 2, o.getLong("orderid"), 2, "订单" + o.getLong("orderid") + "已完成，欢迎评价", at);
	}

	/** The shops' side of a paid order: in service after one delay, done after another, auto-confirmed later. */
	private void tick(JSONObject o, long uid) throws JSONException {
		if (o.getInt("refundflag") != 0 || !o.has("_paid")) return;
		long t2 = o.getLong("_paid") + serviceDelayMs, t3 = t2 + serviceDelayMs;
		if (o.getInt("orderstatus") == 1 && now >= t2) {
			status(o, 2, t2);
			msg(uid, 2, o.getLong("orderid"), 2, o.getString("shopname") + "正在为您服务，订单" + o.getLong("orderid"), t2);
		}
		if (o.getInt("orderstatus") == 2 && now >= t3) {
			status(o, 3, t3).put("_t3", t3);
			msg(uid, 2, o.getLong("orderid"), 2, "订单" + o.getLong("orderid") + "服务已完成，请确认", t3);
		}
		if (o.getInt("orderstatus") == 3 && now >= o.getLong("_t3") + autoConfirmSec * 1000L) finish(o, o.getLong("_t3") + autoConfirmSec * 1000L);
	}

	private void tickUser(long uid) throws JSONException {
		for (JSONObject ms : requests) if (ms.getLong("userid") == uid) tick(ms);
		for (JSONObject o : orders) if (o.getLong("userid") == uid) tick(o, uid);
	}

	private void orderinfo(JSONObject o, JSONObject r) throws JSONException {
		JSONObject ms = Catalogue.find(requests, "myserviceid", o.getLong("_ms"));
		long left = o.getInt("orderstatus") == 3 ? Math.max(0, (o.getLong("_t3") + autoConfirmSec * 1000L - now) / 1000) : 0;
		r.put("servicetype", o.getInt("servicetype")).put("ordertype", 0).put("orderinfo", Catalogue.out(o))
			.put("myserviceinfo", Catalogue.out(ms).put("svendtime_sec", left));
		JSONObject c = Catalogue.find(comments, "orderid", o.getLong("orderid"));
		if (c != null) r.put("commentinfo", Catalogue.out(c));
	}

	private void orderlist(JSONObject q, long uid, JSONObject r) throws JSONException {
		int tab = q.optInt("orderstatus", -1);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : userOrders(uid)) {
			int st = o.getInt("orderstatus");
			if (tab == -1 || tab == 1 && (st == 1 || st == 2) || tab == 2 && st == 3 || tab == 3 && st == 4 && o.getInt("commentflag") == 0
				|| (tab == 0 || tab > 3) && st == tab) l.add(o);
		}
		r.put("total", l.size()).put("orderlist", page(l, q));
	}

	private void payparam(JSONObject q, long uid, JSONObject r) throws JSONException {
		JSONObject o = myOrder(q, uid);
		need(q.optInt("paytype", 1) == 1, 18);
		need(o.getInt("orderstatus") == 0, 16);
		int m = o.getInt("ordermoney");
		String subject = SERVICE[o.getInt("servicetype")] + "-" + o.getString("shopname");
		String[][] kv = {{"partner", "2088000000000000"}, {"seller_id", "pay@example.com"}, {"out_trade_no", o.getString("orderid")},
			{"subject", subject}, {"body", subject}, {"total_fee", String.format("%d.%02d", m / 100, m % 100)},
			{"notify_url", base + "/notify/alipay"}, {"service", "mobile.securitypay.pay"}, {"payment_type", "1"},
			{"_input_charset", "utf-8"}, {"it_b_pay", "30m"}};
		StringBuilder b = new StringBuilder();
		for (String[] p : kv) b.append(b.length() == 0 ? "" : "&").append(p[0]).append("=\"").append(p[1]).append('"');
		r.put("zfb_payparam", b.toString());
	}

	private void comment(JSONObject q, long uid) throws JSONException {
		JSONObject o = myOrder(q, uid);
		int star = q.getInt("star");
		need(star >= 1 && star <= 5 && !q.optString("content").trim().isEmpty(), 4);
		need(o.getInt("orderstatus") == 4 && o.getInt("commentflag") == 0, 16);
		o.put("commentflag", 1).put("comment_stars", star);
		comments.add(new JSONObject().put("commentid", nextId++).put("userid", uid).put("shopid", o.getLong("shopid"))
			.put("orderid", o.getLong("orderid")).put("nickname", user(uid).getString("nickname")).put("comment_stars", star)
			.put("content", q.getString("content")).put("createtime", t(now)));
	}

	/** The payment service's notice: marks an unpaid order paid. Returns the reply body. */
	synchronized String notifyPaid(String orderid, String tradeStatus) {
		try {
			now = System.currentTimeMillis();
			JSONObject o = Catalogue.find(orders, "orderid", orderid);
			if (o == null || !"TRADE_SUCCESS".equals(tradeStatus)) return "fail";
			if (o.getInt("orderstatus") == 0) paid(o, 1);
			return "success";
		} catch (JSONException e) {
			return "fail";
		}
	}

	synchronized byte[] file(String name) { return files.get(name); }

	synchronized String lastSmsCode(String mobile) {
		String[] c = sms.get(mobile);
		return c == null ? null : c[0];
	}
}
