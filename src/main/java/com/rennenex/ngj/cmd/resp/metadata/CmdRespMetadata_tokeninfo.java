/*
 * Holds one token record read from a JSON object. parserData copies uid, sid, secretkey and
 * createtime when each key is present and non-null, toString prints them on one pipe-separated
 * line, and clone returns a field-by-field copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token信息
 * 
 * 
 */
public class CmdRespMetadata_tokeninfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public String uid;
	public String sid;
	public String secretkey;
	public long createtime;

	public CmdRespMetadata_tokeninfo() {

	}

	/**
	 * A missing createtime leaves 0 and missing text keys leave null. A createtime that getLong
	 * cannot convert throws JSONException after the three strings have already been set.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {

		if (!_jsonObject.isNull("uid")) {
			uid = _jsonObject.getString("uid");
		}

		if (!_jsonObject.isNull("sid")) {
			sid = _jsonObject.getString("sid");
		}

		if (!_jsonObject.isNull("secretkey")) {
			secretkey = _jsonObject.getString("secretkey");
		}

		if (!_jsonObject.isNull("createtime")) {
			createtime = _jsonObject.getLong("createtime");
		}

	}

	@Override
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{tokeninfo} ");

		strBuff.append("| uid:").append(uid);
		strBuff.append("| sid:").append(sid);
		strBuff.append("| secretkey:").append(secretkey);
		strBuff.append("| createtime:").append(createtime);

		return strBuff.toString();

	}

	@Override
	public Object clone() {
		CmdRespMetadata_tokeninfo obj = null;
		try {
			obj = (CmdRespMetadata_tokeninfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
