/*
 * Holds one push message record read from a JSON object. parserData fills the public field named
 * after each present, non-null key, toString prints the fields as one pipe-separated line, and
 * clone returns a field-by-field copy. Absent numeric keys leave 0 and absent text keys leave
 * null.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送信息
 * 
 * 
 */
public class CmdRespMetadata_pushmsginfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long userid;
	public long cid;
	public long did;
	public int type;
	public String alert;
	public String dataurl;
	public String pushtime;

	public CmdRespMetadata_pushmsginfo() {

	}

	/**
	 * Given {"id":7,"alert":"hi"} on a fresh object, id becomes 7 and alert becomes hi, while
	 * userid, cid, did and type stay 0 and dataurl and pushtime stay null.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {

		if (!_jsonObject.isNull("id")) {
			id = _jsonObject.getLong("id");
		}

		if (!_jsonObject.isNull("userid")) {
			userid = _jsonObject.getLong("userid");
		}

		if (!_jsonObject.isNull("cid")) {
			cid = _jsonObject.getLong("cid");
		}

		if (!_jsonObject.isNull("did")) {
			did = _jsonObject.getLong("did");
		}

		if (!_jsonObject.isNull("type")) {
			type = _jsonObject.getInt("type");
		}

		if (!_jsonObject.isNull("alert")) {
			alert = _jsonObject.getString("alert");
		}

		if (!_jsonObject.isNull("dataurl")) {
			dataurl = _jsonObject.getString("dataurl");
		}
		if (!_jsonObject.isNull("pushtime")) {
			pushtime = _jsonObject.getString("pushtime");
		}

	}

	@Override
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{pushmsginfo} ");

		strBuff.append("| id:").append(id);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| cid:").append(cid);
		strBuff.append("| did:").append(did);
		strBuff.append("| type:").append(type);
		strBuff.append("| alert:").append(alert);
		strBuff.append("| dataurl:").append(dataurl);
		strBuff.append("| pushtime:").append(pushtime);

		return strBuff.toString();

	}

	@Override
	public Object clone() {
		// super.clone cannot throw here, because the class implements Cloneable.
		CmdRespMetadata_pushmsginfo obj = null;
		try {
			obj = (CmdRespMetadata_pushmsginfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
