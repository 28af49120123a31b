/*
 * Holds one city record read from a JSON object, with every field, including the ids, stored as a
 * String. parserData copies a key only when it is present and non-null, toString prints all six
 * fields, and clone makes a field-by-field copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdRespMetadata_cityinfo implements Cloneable,Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Because the ids are Strings, comparing them with another city or province id needs equals,
	 * not ==.
	 */
	public String cityid; //城市id编号
	public String cityname; //城市名称
	public String citypy1; //城市缩写
	public String citypy2; //城市拼音全称
	public String provinceid; //所属省份id
	public String weatherid; //天气id
		
	/**
	 * For example, {"cityid":"a","cityname":null} changes only cityid. cityname and the other
	 * fields keep their earlier values, which are null on a new instance.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException{
		if (!_jsonObject.isNull("cityid")){
			cityid = _jsonObject.getString("cityid");	
		}
		
	   	if (!_jsonObject.isNull("cityname")){
	   		cityname = _jsonObject.getString("cityname");	
		}
	    	
		if (!_jsonObject.isNull("citypy1")){
			citypy1 = _jsonObject.getString("citypy1");	
		}
		
	   	if (!_jsonObject.isNull("citypy2")){
	   		citypy2 = _jsonObject.getString("citypy2");	
		}
		
	   	if (!_jsonObject.isNull("provinceid")){
	   		provinceid = _jsonObject.getString("provinceid");	
		}	    	

		if (!_jsonObject.isNull("weatherid")){
			weatherid = _jsonObject.getString("weatherid");	
		}		
	}
	
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{cityinfo} ");
		strBuff.append("| cityid:").append(cityid);
		strBuff.append("| cityname:").append(cityname);
		strBuff.append("| citypy1:").append(citypy1);
		strBuff.append("| citypy2:").append(citypy2);
		strBuff.append("| provinceid:").append(provinceid);
		strBuff.append("| weatherid:").append(weatherid);
				
		return strBuff.toString();		
	}
	
	/**
	 * All fields are Strings, which are immutable, so the shallow copy behaves as an independent
	 * one.
	 */
	public Object clone(){
		CmdRespMetadata_cityinfo obj = null;
		try{
			obj = (CmdRespMetadata_cityinfo)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return obj;
	}
}
