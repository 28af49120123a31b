/*
 * Holds one shop record parsed from a JSON object. parserData assigns each public field from the
 * key of the same name when that key exists and is not JSON null, toString writes all 26 fields in
 * declaration order as a pipe-separated line, and clone gives a field-by-field copy. Ids and
 * counters are primitives that default to 0, region ids and names are text, and only rz_lat and
 * rz_lng are boxed, so their absence shows as null. Related values such as shopendtime and
 * shopendtime_sec are read independently and never reconciled.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店信息
 * 
 * 
 */
public class CmdRespMetadata_shopinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public long shopid;
	public int svrstatus;
	public String jobid;
	/**
	 * provinceid and cityid are kept as strings, so codes that are not numbers parse without
	 * error.
	 */
	public String provinceid;
	public String provincename;
	public String cityid;
	public String cityname;
	public String photo;
	public String rz_name;
	public String rz_phone;
	public String rz_addr;
	/**
	 * Boxed so a missing latitude stays null; unboxing it into a double while it is null throws
	 * NullPointerException.
	 */
	public Double rz_lat;
	public Double rz_lng;
	public int comment_num;
	public int comment_stars;
	public int myservice_num;
	/**
	 * Read with getInt, so a fractional JSON number is narrowed; for example, 1500.7 becomes 1500.
	 */
	public int juli;
	public String updatetime;
	public int zdflag;
	public int userstatus;
	public String userstatustime;
	public String shopstatustime;
	public String shopendtime;
	public long shopendtime_sec;
	public String createdate;
	public int shopstatus;

	public CmdRespMetadata_shopinfo() {

	}

	/**
	 * Every key is optional: a missing or null key skips its assignment and keeps the field's
	 * prior value. A value that getInt, getLong or getDouble cannot convert throws JSONException
	 * partway through, which leaves the earlier fields already updated.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {

		if (!_jsonObject.isNull("shopid")) {
			shopid = _jsonObject.getLong("shopid");
		}

		if (!_jsonObject.isNull("svrstatus")) {
			svrstatus = _jsonObject.getInt("svrstatus");
		}

		if (!_jsonObject.isNull("jobid")) {
			jobid = _jsonObject.getString("jobid");
		}

		if (!_jsonObject.isNull("provinceid")) {
			provinceid = _jsonObject.getString("provinceid");
		}
		if (!_jsonObject.isNull("provincename")) {
			provincename = _jsonObject.getString("provincename");
		}
		if (!_jsonObject.isNull("cityid")) {
			cityid = _jsonObject.getString("cityid");
		}

		if (!_jsonObject.isNull("cityname")) {
			cityname = _jsonObject.getString("cityname");
		}

		if (!_jsonObject.isNull("photo")) {
			photo = _jsonObject.getString("photo");
		}

		if (!_jsonObject.isNull("rz_name")) {
			rz_name = _jsonObject.getString("rz_name");
		}

		if (!_jsonObject.isNull("rz_phone")) {
			rz_phone = _jsonObject.getString("rz_phone");
		}

		if (!_jsonObject.isNull("rz_addr")) {
			rz_addr = _jsonObject.getString("rz_addr");
		}

		if (!_jsonObject.isNull("rz_lat")) {
			rz_lat = _jsonObject.getDouble("rz_lat");
		}

		if (!_jsonObject.isNull("rz_lng")) {
			rz_lng = _jsonObject.getDouble("rz_lng");
		}

		if (!_jsonObject.isNull("comment_num")) {
			comment_num = _jsonObject.getInt("comment_num");
		}

		if (!_jsonObject.isNull("comment_stars")) {
			comment_stars = _jsonObject.getInt("comment_stars");
		}

		if (!_jsonObject.isNull("myservice_num")) {
			myservice_num = _jsonObject.getInt("myservice_num");
		}

		if (!_jsonObject.isNull("juli")) {
			juli = _jsonObject.getInt("juli");
		}
		if (!_jsonObject.isNull("updatetime")) {
			updatetime = _jsonObject.getString("updatetime");
		}
		if (!_jsonObject.isNull("zdflag")) {
			zdflag = _jsonObject.getInt("zdflag");
		}

		if (!_jsonObject.isNull("userstatus")) {
			userstatus = _jsonObject.getInt("userstatus");
		}

		if (!_jsonObject.isNull("userstatustime")) {
			userstatustime = _jsonObject.getString("userstatustime");
		}

		if (!_jsonObject.isNull("shopstatustime")) {
			shopstatustime = _jsonObject.getString("shopstatustime");
		}

		if (!_jsonObject.isNull("shopendtime")) {
			shopendtime = _jsonObject.getString("shopendtime");
		}

		if (!_jsonObject.isNull("shopendtime_sec")) {
			shopendtime_sec = _jsonObject.getLong("shopendtime_sec");
		}

		if (!_jsonObject.isNull("createdate")) {
			createdate = _jsonObject.getString("createdate");
		}

		if (!_jsonObject.isNull("shopstatus")) {
			shopstatus = _jsonObject.getInt("shopstatus");
		}

	}

	@Override
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{shopinfo} ");

		strBuff.append("| shopid:").append(shopid);
		strBuff.append("| svrstatus:").append(svrstatus);
		strBuff.append("| jobid:").append(jobid);
		strBuff.append("| provinceid:").append(provinceid);
		strBuff.append("| provincename:").append(provincename);
		strBuff.append("| cityid:").append(cityid);
		strBuff.append("| cityname:").append(cityname);
		strBuff.append("| photo:").append(photo);
		strBuff.append("| rz_name:").append(rz_name);
		strBuff.append("| rz_phone:").append(rz_phone);
		strBuff.append("| rz_addr:").append(rz_addr);
		// The boxed coordinates append as the text null when absent, while the primitive fields
		// print 0.
		strBuff.append("| rz_lat:").append(rz_lat);
		strBuff.append("| rz_lng:").append(rz_lng);
		strBuff.append("| comment_num:").append(comment_num);
		strBuff.append("| comment_stars:").append(comment_stars);
		strBuff.append("| myservice_num:").append(myservice_num);
		strBuff.append("| juli:").append(juli);
		strBuff.append("| updatetime:").append(updatetime);
		strBuff.append("| zdflag:").append(zdflag);
		strBuff.append("| userstatus:").append(userstatus);
		strBuff.append("| userstatustime:").append(userstatustime);
		strBuff.append("| shopstatustime:").append(shopstatustime);
		strBuff.append("| shopendtime:").append(shopendtime);
		strBuff.append("| shopendtime_sec:").append(shopendtime_sec);
		strBuff.append("| createdate:").append(createdate);
		strBuff.append("| shopstatus:").append(shopstatus);

		return strBuff.toString();

	}

	/**
	 * The copy is shallow, yet all fields are primitives, Strings or Double wrappers, none of
	 * which can be changed in place, so the copies stay independent.
	 */
	@Override
	public Object clone() {
		CmdRespMetadata_shopinfo obj = null;
		try {
			obj = (CmdRespMetadata_shopinfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
}
