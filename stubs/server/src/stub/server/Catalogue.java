// Stand-in for the app's backend server: its seed data (cities, brands, models, shops, ads, coupons,
// config, users), read from the class path resource /stubserver/catalogue.json.
package stub.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {
	final JSONObject cfg, pages;
	final List<JSONObject> cities, brands, models, shops, ads, coupons, users, comments;

	/** Loads the catalogue, with every "{base}" replaced by the server's base URL. */
	Catalogue(String base) throws Exception {
		JSONObject c = new JSONObject(new String(resource("catalogue.json"), StandardCharsets.UTF_8).replace("{base}", base));
		cfg = c.getJSONObject("cfginfo");
		pages = c.getJSONObject("pages");
		cities = list(c, "cities");
		brands = list(c, "brands");
		models = list(c, "models");
		shops = list(c, "shops");
		ads = list(c, "ads");
		coupons = list(c, "coupons");
		users = list(c, "users");
		comments = list(c, "comments");
		String img = base + "/img/";
		for (JSONObject b : brands) b.put("brandimg_s", img + "brand.png").put("brandimg_b", img + "brand.png");
		for (JSONObject m : models) m.put("modelimg_s", img + "model.png").put("modeimg_b", img + "model.png");
		for (JSONObject s : shops) {
			JSONObject city = find(cities, "cityid", s.getString("cityid"));
			s.put("svrstatus", 1).put("provinceid", city.getString("provinceid")).put("provincename", city.getString("_pname"))
				.put("cityname", city.getString("cityname")).put("photo", img + "shop.png").put("zdflag", 0).put("userstatus", 0)
				.put("updatetime", "2025-01-01 08:00:00").put("createdate", "2025-01-01 08:00:00");
		}
		for (JSONObject a : ads) {
			JSONObject city = find(cities, "cityid", a.getString("cityid"));
			a.put("provinceid", city == null ? "" : city.getString("provinceid")).put("issuedtime", "2025-01-01 08:00:00")
				.put("imgflag", 1).put("imgurl", img + "ad.png").put("adtype", 1).put("adurl", base + "/page/ad.html")
				.put("dataid", a.getLong("adid")).put("pvno", 0).put("dataver", "1");
		}
	}

	static byte[] resource(String name) throws Exception {
		try (InputStream in = Catalogue.class.getResourceAsStream("/stubserver/" + name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		JSONArray a = o.getJSONArray(key);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static JSONObject find(List<JSONObject> l, String key, Object value) {
		for (JSONObject o : l) if (String.valueOf(value).equals(o.optString(key))) return o;
		return null;
	}

	/** A copy without the internal keys (those starting with "_"). */
	static JSONObject out(JSONObject o) throws JSONException {
		JSONObject c = new JSONObject();
		for (Iterator<String> i = o.keys(); i.hasNext();) {
			String k = i.next();
			if (!k.startsWith("_")) c.put(k, o.get(k));
		}
		return c;
	}

	static boolean has(JSONArray a, int v) {
		for (int i = 0; i < a.length(); i++) if (a.optInt(i) == v) return true;
		return false;
	}
}
