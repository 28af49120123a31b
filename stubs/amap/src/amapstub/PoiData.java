/*
 * Part of the stand-in for the AMap location and search SDKs (no AMap counterpart): reads the small
 * POI data file /amapstub/pois.json (stubs/amap/data) that LocationManagerProxy and PoiSearch share.
 */
package amapstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PoiData {
	private static List<JSONObject> sPois;

	private PoiData() {
	}

	/** All places of the data file, in file order. */
	public static synchronized List<JSONObject> all() {
		if (sPois == null) {
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();
			try (InputStream in = PoiData.class.getResourceAsStream("/amapstub/pois.json")) {
				JSONArray arr = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("pois");
				for (int i = 0; i < arr.length(); i++)
					list.add(arr.getJSONObject(i));
			} catch (IOException | JSONException | NullPointerException e) {
				throw new IllegalStateException("cannot read /amapstub/pois.json", e);
			}
			sPois = list;
		}
		return sPois;
	}

	/** The place nearest to the point (degrees, longitude scaled by cos(lat)). */
	public static JSONObject nearest(double lat, double lng) {
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		double k = Math.cos(Math.toRadians(lat));
		for (JSONObject p : all()) {
			double dy = p.optDouble("lat") - lat;
			double dx = (p.optDouble("lng") - lng) * k;
			double d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	/**
	 * Whether a place lies in the city named as AMap accepts it: a name with or without the last
	 * "市" ("广州市", "广州"), a citycode ("020") or an adcode or its prefix ("4401", "440106").
	 * An empty city matches every place.
	 */
	public static boolean inCity(JSONObject p, String city) {
		if (city == null || city.trim().isEmpty())
			return true;
		city = city.trim();
		String name = p.optString("city");
		return name.equals(city) || (name.startsWith(city) && name.length() == city.length() + 1)
				|| p.optString("citycode").equals(city)
				|| (city.matches("\\d{4,6}") && p.optString("adcode").startsWith(city));
	}
}
