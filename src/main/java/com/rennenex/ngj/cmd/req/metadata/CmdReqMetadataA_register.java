/*
 * Holds the fields of a register request and writes them into a caller-supplied JSONObject.
 * Callers fill the public fields, then pass the request's JSON object to toRequestString, which
 * adds the six keys. toString gives a one-line dump for logging, and clone gives a field-by-field
 * copy.
 */
package com.rennenex.ngj.cmd.req.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * meta data.
 * register.
 * */
public class CmdReqMetadataA_register implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;
	
	public String ua;			//user agent string.(必填,用户浏览器的ua信息)
	public String net; 			//net info. (必填,网络信息)
	public String mobile; 		//mobile.(必填,注册账号,手机号码)
	public String passwd; 		//password. (必填,登陆密码)
	public String smscode; 		//sms code. (必填,短信随机码)
	public String clienttoken; 	//client token. (必填,客户端token)
	
	/** make request message.*/
	public void toRequestString(JSONObject _jsonObject) throws JSONException{
		// Every field is written unconditionally. In org.json, putting a null value removes the
		// key, so a field left null is simply absent from the request.
		_jsonObject.put("ua", ua);
		_jsonObject.put("net", net);
		_jsonObject.put("mobile", mobile);
		_jsonObject.put("passwd", passwd);
		_jsonObject.put("smscode", smscode);
		_jsonObject.put("clienttoken", clienttoken);
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{register} ");
		strBuff.append("| ua:").append(ua);
		strBuff.append("| net:").append(net);
		strBuff.append("| mobile:").append(mobile);
		strBuff.append("| passwd:").append(passwd);
		strBuff.append("| smscode:").append(smscode);
		strBuff.append("| clienttoken:").append(clienttoken);
		
		return strBuff.toString();
	}

	/** 
	 * 定义clone.
	 * */
	@Override
	 public Object clone() { 
		// Because the class implements Cloneable, super.clone() copies each String reference.
		// Strings are immutable, so the copy shares no mutable state with the original.
		CmdReqMetadataA_register obj = null; 
        try { 
        	obj = (CmdReqMetadataA_register) super.clone(); 
        } catch (CloneNotSupportedException e) { 
            e.printStackTrace(); 
        } 
        return obj; 
    } 
}
