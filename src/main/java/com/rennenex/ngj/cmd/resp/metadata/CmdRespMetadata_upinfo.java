/*
 * Holds the upgrade information from a server response. parserData copies the upgrade flag,
 * download URL and version string from a JSONObject into public fields. toString renders them as
 * one pipe-separated line, and clone makes a shallow field copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取升级信息。
 */
public class CmdRespMetadata_upinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 是否需要升级(0:不需要,1:需要)
	 */
	public int upgrade;
	/**
	 * 下载地址
	 */
	public String upgradeurl;
	/**
	 * 最新版本信息。
	 */
	public String newver;

	public CmdRespMetadata_upinfo() {

	}

	/**
	 * 解析数据。
	 * 
	 * @param _jsonObject
	 *            要解析的JSON对象。
	 * @throws JSONException
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {
		// A key is read only when isNull is false, so a missing or JSON null key keeps the field's
		// earlier value; on a new object upgrade stays 0 and the strings stay null.
		if (!_jsonObject.isNull("upgrade")) upgrade = _jsonObject.getInt("upgrade");
		if (!_jsonObject.isNull("upgradeurl")) upgradeurl = _jsonObject.getString("upgradeurl");
		if (!_jsonObject.isNull("newver")) newver = _jsonObject.getString("newver");
	}

	/**
	 * 重载toString，用来格式化数据返回显示。
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("{upinfo} ");
		strBuff.append("| upgrade:").append(upgrade);
		strBuff.append("| upgradeurl:").append(upgradeurl);
		strBuff.append("| newver:").append(newver);
		return strBuff.toString();
	}

	/**
	 * 重写clone方法。
	 * 
	 * @return 浅克隆值。
	 */
	public Object clone() {
		CmdRespMetadata_upinfo obj = null;

		try {
			obj = (CmdRespMetadata_upinfo) super.clone(); // Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
