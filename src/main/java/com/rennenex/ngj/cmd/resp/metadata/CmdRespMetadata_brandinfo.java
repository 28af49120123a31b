/*
 * Holds one brand record read from a JSON object. parserData copies only the keys that are present
 * and non-null, toString lists all six fields, and clone makes a field-by-field copy. On a fresh
 * instance, missing keys leave null strings, a null brandid and 0 counts.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdRespMetadata_brandinfo implements Cloneable,Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * brandid is a boxed Long, so it stays null when the key is absent, unlike tjflag and
	 * modelnum, which default to 0. Unboxing it without a null check throws NullPointerException.
	 */
	public Long brandid; //品牌id
	public String brandname; //品牌名称
	public String brandimg_s; //品牌小图标文件名
	public String brandimg_b; //品牌大图标文件名
	public int tjflag; //是否推荐
	public int modelnum; //回收机型数量
	
	/**
	 * A present key of the wrong type throws JSONException out of this method, with the earlier
	 * fields already assigned.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException{
		if (!_jsonObject.isNull("brandid")){
			brandid = _jsonObject.getLong("brandid");	
		}
		
	   	if (!_jsonObject.isNull("brandname")){
	   		brandname = _jsonObject.getString("brandname");	
		}
	    	
		if (!_jsonObject.isNull("brandimg_s")){
			brandimg_s = _jsonObject.getString("brandimg_s");	
		}
		
	   	if (!_jsonObject.isNull("brandimg_b")){
	   		brandimg_b = _jsonObject.getString("brandimg_b");	
		}
		
	   	if (!_jsonObject.isNull("tjflag")){
	   		tjflag = _jsonObject.getInt("tjflag");	
		}	    	

		if (!_jsonObject.isNull("modelnum")){
			modelnum = _jsonObject.getInt("modelnum");	
		}		
	}
	
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{brandinfo} ");
		strBuff.append("| brandid:").append(brandid);
		strBuff.append("| brandname:").append(brandname);
		strBuff.append("| brandimg_s:").append(brandimg_s);
		strBuff.append("| brandimg_b:").append(brandimg_b);
		strBuff.append("| tjflag:").append(tjflag);
		strBuff.append("| modelnum:").append(modelnum);
		return strBuff.toString();		
	}
	
	/**
	 * The copy shares the Long and String values, which are immutable, so changing one instance's
	 * fields leaves the other unchanged.
	 */
	public Object clone(){
		CmdRespMetadata_brandinfo obj = null;
		try{
			obj = (CmdRespMetadata_brandinfo)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return obj;
	}
}
