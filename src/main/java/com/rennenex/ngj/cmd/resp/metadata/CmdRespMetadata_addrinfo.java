/*
 * Holds one delivery address read from a JSON object. parserData copies each key only when it is
 * present and non-null, so an absent key keeps whatever the field held before: a default on a new
 * instance, an older value on a reused one. toString prints every field, and clone gives a
 * field-by-field copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//送货地址信息
public class CmdRespMetadata_addrinfo implements Cloneable,Serializable {	
	private static final long serialVersionUID = 1L;
	
	public long addrid; //送货地址id
	public long userid; //用户id
	public String province; //所在省份
	public String city; //所在城市
	public String addr; //详细地址（包含街道/小区等）
	public String note; //备注
	/**
	 * The coordinates are boxed, so when "lat" or "lng" is absent they stay null, while the
	 * primitive ids fall back to 0. Code that unboxes them must check for null.
	 */
	public Double lat; //纬度
	public Double lng; //经度
	public String updatetime; //地址更新时间
	
	/**
	 * For example, {"addrid":5} sets addrid to 5 and leaves userid, province and the rest
	 * unchanged. A present key of the wrong type throws JSONException to the caller, with the
	 * earlier fields already set.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException{
		if (!_jsonObject.isNull("addrid")){
			addrid = _jsonObject.getLong("addrid");	
		}
		
	   	if (!_jsonObject.isNull("userid")){
	   		userid = _jsonObject.getLong("userid");	
		}
	   	    	
		if (!_jsonObject.isNull("province")){
			province = _jsonObject.getString("province");	
		}
		
	   	if (!_jsonObject.isNull("city")){
	   		city = _jsonObject.getString("city");	
		}
	   	
		if (!_jsonObject.isNull("addr")){
			addr = _jsonObject.getString("addr");	
		}
	    	
		if (!_jsonObject.isNull("note")){
			note = _jsonObject.getString("note");	
		}
		
	   	if (!_jsonObject.isNull("lat")){
	   		lat = _jsonObject.getDouble("lat");	
		}
		
	   	if (!_jsonObject.isNull("lng")){
	   		lng = _jsonObject.getDouble("lng");	
		}
	   	
		if (!_jsonObject.isNull("updatetime")){
			updatetime = _jsonObject.getString("updatetime");	
		}
	}
		
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{addrinfo} ");
		strBuff.append("| addrid:").append(addrid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| province:").append(province);
		strBuff.append("| city:").append(city);
		strBuff.append("| addr:").append(addr);
		strBuff.append("| note:").append(note);
		strBuff.append("| lat:").append(lat);
		strBuff.append("| lng:").append(lng);
		strBuff.append("| updatetime:").append(updatetime);
	
		return strBuff.toString();		
	}
	
	/**
	 * Object.clone copies each field. These are primitives, Strings and boxed Doubles, all
	 * immutable, so the copy shares nothing that can change. Because the class implements
	 * Cloneable, the catch is not reached and a copy is returned.
	 */
	public Object clone(){
		CmdRespMetadata_addrinfo obj = null;
		try{
			obj = (CmdRespMetadata_addrinfo)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return obj;
	}
}
