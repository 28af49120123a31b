/*
 * Holds one service record built from a JSON object. parserData copies every present, non-null key
 * into the public field of the same name, toString joins all fields in declaration order into one
 * pipe-separated line, and clone makes a field-by-field copy. Numeric ids and counters are
 * primitives, so an absent key leaves 0, while text fields and the boxed coordinates stay null. No
 * field is checked against another, so values such as svendtime and svendtime_sec are kept exactly
 * as sent.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务信息
 * 
 * 
 */
public class CmdRespMetadata_myserviceinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public long myserviceid;
	public long userid;
	public int servicetype;
	public int svprice;
	public String svyynote;

	public String svimg;

	/**
	 * Kept as text, unlike svmodelid, so the JSON may carry a brand id that is not a number
	 * without parserData failing on this key.
	 */
	public String svbrandid;
	public String svbrandname;
	public long svmodelid;
	public String svmodelname;

	public String myname;
	public String mymobile;
	public String myaddr;
	/**
	 * Boxed Double, so a missing coordinate stays null and prints as null, which can be told apart
	 * from a real 0.0 position.
	 */
	public Double mylat;
	public Double mylng;

	public long orderid;
	public int svstatus;
	public String svstatustime;

	public long zdshopid;
	public int shopflag;
	public String shopflagtime;
	public String svendtime;
	public long svendtime_sec;
	public String createdate;

	public CmdRespMetadata_myserviceinfo() {

	}

	/**
	 * Reads keys in field order. getLong, getInt and getDouble throw JSONException when a value
	 * cannot be converted to a number, and assignments are not rolled back, so fields read before
	 * the failing key keep their new values. Calling it again on the same object merges: keys
	 * missing from the second JSON object leave the values from the first call in place.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {

		if (!_jsonObject.isNull("myserviceid")) {
			myserviceid = _jsonObject.getLong("myserviceid");
		}

		if (!_jsonObject.isNull("userid")) {
			userid = _jsonObject.getLong("userid");
		}

		if (!_jsonObject.isNull("servicetype")) {
			servicetype = _jsonObject.getInt("servicetype");
		}

		if (!_jsonObject.isNull("svprice")) {
			svprice = _jsonObject.getInt("svprice");
		}

		if (!_jsonObject.isNull("svyynote")) {
			svyynote = _jsonObject.getString("svyynote");
		}

		if (!_jsonObject.isNull("svimg")) {
			svimg = _jsonObject.getString("svimg");
		}

		if (!_jsonObject.isNull("svbrandid")) {
			svbrandid = _jsonObject.getString("svbrandid");
		}

		if (!_jsonObject.isNull("svbrandname")) {
			svbrandname = _jsonObject.getString("svbrandname");
		}

		if (!_jsonObject.isNull("svmodelid")) {
			svmodelid = _jsonObject.getLong("svmodelid");
		}

		if (!_jsonObject.isNull("svmodelname")) {
			svmodelname = _jsonObject.getString("svmodelname");
		}

		if (!_jsonObject.isNull("myname")) {
			myname = _jsonObject.getString("myname");
		}

		if (!_jsonObject.isNull("mymobile")) {
			mymobile = _jsonObject.getString("mymobile");
		}

		if (!_jsonObject.isNull("myaddr")) {
			myaddr = _jsonObject.getString("myaddr");
		}

		if (!_jsonObject.isNull("mylat")) {
			mylat = _jsonObject.getDouble("mylat");
		}

		if (!_jsonObject.isNull("mylng")) {
			mylng = _jsonObject.getDouble("mylng");
		}

		if (!_jsonObject.isNull("orderid")) {
			orderid = _jsonObject.getLong("orderid");
		}

		if (!_jsonObject.isNull("svstatus")) {
			svstatus = _jsonObject.getInt("svstatus");
		}

		if (!_jsonObject.isNull("svstatustime")) {
			svstatustime = _jsonObject.getString("svstatustime");
		}

		if (!_jsonObject.isNull("zdshopid")) {
			zdshopid = _jsonObject.getLong("zdshopid");
		}

		if (!_jsonObject.isNull("shopflag")) {
			shopflag = _jsonObject.getInt("shopflag");
		}

		if (!_jsonObject.isNull("shopflagtime")) {
			shopflagtime = _jsonObject.getString("shopflagtime");
		}

		if (!_jsonObject.isNull("svendtime")) {
			svendtime = _jsonObject.getString("svendtime");
		}

		if (!_jsonObject.isNull("svendtime_sec")) {
			svendtime_sec = _jsonObject.getLong("svendtime_sec");
		}

		if (!_jsonObject.isNull("createdate")) {
			createdate = _jsonObject.getString("createdate");
		}
	}

	@Override
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{myserviceinfo} ");

		strBuff.append("| myserviceid:").append(myserviceid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| servicetype:").append(servicetype);
		strBuff.append("| svprice:").append(svprice);
		strBuff.append("| svyynote:").append(svyynote);
		strBuff.append("| svimg:").append(svimg);
		strBuff.append("| svbrandid:").append(svbrandid);
		strBuff.append("| svbrandname:").append(svbrandname);
		strBuff.append("| svmodelid:").append(svmodelid);
		strBuff.append("| svmodelname:").append(svmodelname);
		strBuff.append("| myname:").append(myname);
		strBuff.append("| mymobile:").append(mymobile);
		strBuff.append("| myaddr:").append(myaddr);
		strBuff.append("| mylat:").append(mylat);
		strBuff.append("| mylng:").append(mylng);
		strBuff.append("| orderid:").append(orderid);
		strBuff.append("| svstatus:").append(svstatus);
		strBuff.append("| svstatustime:").append(svstatustime);
		strBuff.append("| zdshopid:").append(zdshopid);
		strBuff.append("| shopflag:").append(shopflag);
		strBuff.append("| shopflagtime:").append(shopflagtime);
		strBuff.append("| svendtime:").append(svendtime);
		strBuff.append("| svendtime_sec:").append(svendtime_sec);
		strBuff.append("| createdate:").append(createdate);

		return strBuff.toString();

	}

	/**
	 * Object.clone copies each field value. Every field is a primitive or an immutable String,
	 * Double or wrapper, so the copy shares no mutable state with the original. Because the class
	 * implements Cloneable, super.clone does not throw here, and the catch does not produce a null
	 * result.
	 */
	@Override
	public Object clone() {
		CmdRespMetadata_myserviceinfo obj = null;
		try {
			obj = (CmdRespMetadata_myserviceinfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
