/*
 * Holds one ad record read from a JSON object; one is built for each element of the ad list reply.
 * parserData fills a field only when its key is present and non-null, so on a fresh instance a
 * missing key leaves null for strings and 0 for numbers. toString prints all thirteen fields, and
 * clone gives a shallow copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdRespMetadata_adinfo implements Cloneable,Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The id fields adid, provinceid and cityid are kept as strings, whereas adchannelid and
	 * dataid are numeric.
	 */
	public String adid; //广告id
	public String provinceid; //所属省份id
	public String cityid; //所属城市id
	public int adchannelid; //广告所属频道
	public String title; //标题
	public String issuedtime; //发行时间
	public int imgflag; //是否有图
	public String imgurl; //图片url
	public int adtype; //是否有链接
	public String adurl; //链接
	public long dataid;
	public int pvno;
	public String dataver;
	
	/**
	 * Keys are read in declaration order, so a wrong-typed value throws partway through. For
	 * example, {"adid":"7","pvno":"x"} sets adid and then fails at pvno, leaving the fields in
	 * between at their previous values.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException{
		if (!_jsonObject.isNull("adid")){
			adid = _jsonObject.getString("adid");	
		}
		
	   	if (!_jsonObject.isNull("provinceid")){
	   		provinceid = _jsonObject.getString("provinceid");
		}
	    	
		if (!_jsonObject.isNull("cityid")){
			cityid = _jsonObject.getString("cityid");	
		}		
	   	// Read with getInt, so a value that is not numeric throws JSONException, which ends the
	   	// surrounding list parse with -1.
	   	if (!_jsonObject.isNull("adchannelid")){
	   		adchannelid = _jsonObject.getInt("adchannelid");	
		}
		
	   	if (!_jsonObject.isNull("title")){
	   		title = _jsonObject.getString("title");	
		}
		
	   	if (!_jsonObject.isNull("issuedtime")){
	   		issuedtime = _jsonObject.getString("issuedtime");	
		}
		if (!_jsonObject.isNull("imgflag")){
			imgflag = _jsonObject.getInt("imgflag");	
		}
		
	   	if (!_jsonObject.isNull("imgurl")){
	   		imgurl = _jsonObject.getString("imgurl");	
		}
		
	   	if (!_jsonObject.isNull("adtype")){
	   		adtype = _jsonObject.getInt("adtype");	
		}	    	

		if (!_jsonObject.isNull("adurl")){
			adurl = _jsonObject.getString("adurl");	
		}		
		
	   	// Held as a long, so ids beyond the int range parse without overflow.
	   	if (!_jsonObject.isNull("dataid")){
	   		dataid = _jsonObject.getLong("dataid");	
		}	 
	   	
	   	if (!_jsonObject.isNull("pvno")){
	   		pvno = _jsonObject.getInt("pvno");	
		}
	   	
		// This is read last, so any earlier failure leaves it at its previous value.
		if (!_jsonObject.isNull("dataver")){
			dataver = _jsonObject.getString("dataver");
		}
	}
	
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{adinfo} ");
		strBuff.append("| adid:").append(adid);
		strBuff.append("| provinceid:").append(provinceid);
		strBuff.append("| cityid:").append(cityid);
		strBuff.append("| adchannelid:").append(adchannelid);
		strBuff.append("| title:").append(title);
		strBuff.append("| issuedtime:").append(issuedtime);
		strBuff.append("| imgflag:").append(imgflag);
		strBuff.append("| imgurl:").append(imgurl);
		strBuff.append("| adtype:").append(adtype);
		strBuff.append("| adurl:").append(adurl);
		strBuff.append("| dataid:").append(dataid);
		strBuff.append("| pvno:").append(pvno);
		strBuff.append("| dataver:").append(dataver);
		return strBuff.toString();		
	}
	
	/**
	 * The shallow copy is enough here because every field is either a primitive or an immutable
	 * String. Because the class implements Cloneable, the catch is not reached and null is not
	 * returned.
	 */
	public Object clone(){
		CmdRespMetadata_adinfo obj = null;
		try{
			obj = (CmdRespMetadata_adinfo)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return obj;
	}
}
