/*
 * Holds server configuration read from one JSON object: three wait times, two money amounts and
 * three strings. parserData copies a key only when it is present and non-null, so missing settings
 * stay 0 or null. A reused instance keeps its previous values for any key the new object omits.
 * toString lists all eight fields, and clone returns a field-by-field copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//服务器参数配置信息
public class CmdRespMetadata_cfginfo implements Cloneable,Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These wait times are plain ints; this class attaches no unit or range to them.
	 */
	public int svwaittime1; //上门回收预计到达时间
	public int svwaittime2; //物流回收预计到达时间
	public int svwaittime3; //维修预计到达时间
	/**
	 * Read with getLong, so amounts above the int range parse without overflow.
	 */
	public long svxsmoney; //分配给分销商的提成金额
	public long svksmoney; //分配给客户的提成金额
	public String eshopurl; //商城url地址
	public String servicetel; //客服电话
	public String servicerule; //客户服务条款
			
	/**
	 * For example, {"svwaittime1":30,"eshopurl":null} sets svwaittime1 to 30 and skips eshopurl,
	 * because isNull is true for a JSON null as well as for a missing key.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException{
		if (!_jsonObject.isNull("svwaittime1")){
			svwaittime1 = _jsonObject.getInt("svwaittime1");	
		}
		
	   	if (!_jsonObject.isNull("svwaittime2")){
	   		svwaittime2 = _jsonObject.getInt("svwaittime2");	
		}
	    	
		if (!_jsonObject.isNull("svwaittime3")){
			svwaittime3 = _jsonObject.getInt("svwaittime3");	
		}
		
	   	if (!_jsonObject.isNull("svxsmoney")){
	   		svxsmoney = _jsonObject.getLong("svxsmoney");	
		}
		
	   	if (!_jsonObject.isNull("svksmoney")){
	   		svksmoney = _jsonObject.getLong("svksmoney");	
		}		

		if (!_jsonObject.isNull("eshopurl")){
			eshopurl = _jsonObject.getString("eshopurl");	
		}		
		
		if (!_jsonObject.isNull("servicetel")){
			servicetel = _jsonObject.getString("servicetel");	
		}
		
	   	if (!_jsonObject.isNull("servicerule")){
	   		servicerule = _jsonObject.getString("servicerule");	
		}
	}
	
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{cfginfo} ");
		strBuff.append("| svwaittime1:").append(svwaittime1);
		strBuff.append("| svwaittime2:").append(svwaittime2);
		strBuff.append("| svwaittime3:").append(svwaittime3);
		strBuff.append("| svxsmoney:").append(svxsmoney);
		strBuff.append("| svksmoney:").append(svksmoney);
		strBuff.append("| eshopurl:").append(eshopurl);
		strBuff.append("| servicetel:").append(servicetel);
		strBuff.append("| servicerule:").append(servicerule);
		
		return strBuff.toString();		
	}
	
	/**
	 * Object.clone copies the ints, longs and String references. Strings are immutable, so the two
	 * instances stay independent.
	 */
	public Object clone(){
		CmdRespMetadata_cfginfo obj = null;
		try{
			obj = (CmdRespMetadata_cfginfo)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return obj;
	}
}
