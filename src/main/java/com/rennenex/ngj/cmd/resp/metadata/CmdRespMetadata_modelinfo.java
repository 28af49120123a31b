/*
 * Holds one model record read from a JSON object. parserData copies each present, non-null key
 * into the public field of the same name. toString renders the fields as one pipe-separated line,
 * and clone returns a field-by-field copy. The ids use boxed Long, so an id absent from the JSON
 * stays null rather than becoming 0.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机型信息
 * 
 * 
 */
public class CmdRespMetadata_modelinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so that null can mark an id the JSON never supplied; unboxing it while it is null
	 * throws NullPointerException.
	 */
	public Long modelid;
	public Long brandid;

	public String modelname;
	public String modelimg_s;
	public String modeimg_b;

	public int ckprice;

	public CmdRespMetadata_modelinfo() {

	}

	/**
	 * Keys that are missing or JSON null are skipped, so the field keeps whatever it held before.
	 * On a fresh object, {"modelid":5,"ckprice":null} leaves modelid 5, brandid null and ckprice
	 * 0.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {

		if (!_jsonObject.isNull("modelid")) {
			modelid = _jsonObject.getLong("modelid");
		}

		if (!_jsonObject.isNull("brandid")) {
			brandid = _jsonObject.getLong("brandid");
		}

		if (!_jsonObject.isNull("modelname")) {
			modelname = _jsonObject.getString("modelname");
		}

		if (!_jsonObject.isNull("modelimg_s")) {
			modelimg_s = _jsonObject.getString("modelimg_s");
		}

		if (!_jsonObject.isNull("modeimg_b")) {
			modeimg_b = _jsonObject.getString("modeimg_b");
		}

		if (!_jsonObject.isNull("ckprice")) {
			ckprice = _jsonObject.getInt("ckprice");
		}

	}

	@Override
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{brandinfo} ");

		strBuff.append("| modelid:").append(modelid);
		strBuff.append("| brandid:").append(brandid);
		strBuff.append("| modelname:").append(modelname);
		strBuff.append("| modelimg_s:").append(modelimg_s);
		strBuff.append("| modeimg_b:").append(modeimg_b);
		strBuff.append("| ckprice:").append(ckprice);

		return strBuff.toString();

	}

	@Override
	public Object clone()
	{
		CmdRespMetadata_modelinfo obj = null;
		try {
			obj = (CmdRespMetadata_modelinfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	

}
