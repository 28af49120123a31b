/*
 * Carries one voucher from a server response: parserData reads the face value, end time, code and
 * use flag from a JSONObject, toString formats them for display, and clone makes a shallow copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户优惠卷信息。
 * 
 * 
 */
public class CmdRespMetadata_voucherinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 优惠卷面值
	 */
	public int price;
	/**
	 * 到期时间
	 */
	public String endtime;
	/**
	 * 优惠券码
	 */
	public String vcode;
	/**
	 * 使用标识（0：未使用,1：已使用,2：过期）
	 */
	public int useflag;

	public CmdRespMetadata_voucherinfo() {

	}

	/**
	 * 解析数据。
	 * 
	 * @param _jsonObject
	 *            要解析的JSON对象。
	 * @throws org.json.JSONException
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {
		// Keys that are absent or JSON null are skipped, so on a new object price and useflag stay
		// 0 and the strings stay null; a missing flag therefore reads the same as useflag 0.
		if (!_jsonObject.isNull("price"))
			price = _jsonObject.getInt("price");
		if (!_jsonObject.isNull("endtime"))
			endtime = _jsonObject.getString("endtime");
		if (!_jsonObject.isNull("vcode"))
			vcode = _jsonObject.getString("vcode");
		if (!_jsonObject.isNull("useflag"))
			useflag = _jsonObject.getInt("useflag");
	}

	/**
	 * 重载toString，用来格式化数据返回显示。
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("{voucherinfo} ");
		strBuff.append("| price:").append(price);
		strBuff.append("| endtime:").append(endtime);
		strBuff.append("| vcode:").append(vcode);
		strBuff.append("| useflag:").append(useflag);

		return strBuff.toString();
	}

	/**
	 * 重写clone方法。
	 * 
	 * @return 浅克隆值。
	 */
	public Object clone() {
		CmdRespMetadata_voucherinfo obj = null;

		try {
			// The copy shares the endtime and vcode String objects with this one.
			obj = (CmdRespMetadata_voucherinfo) super.clone(); // Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
