/*
 * Holds the fields of a set-userinfo request and writes them into a caller-supplied JSONObject.
 * userid is always sent, while every text field is sent only when it has content, so the server
 * receives just the fields the caller filled in. toString prints a one-line summary in which the
 * photo data is reduced to its length. clone returns a shallow field-by-field copy.
 */
package com.rennenex.ngj.cmd.req.metadata;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * meta data.
 * set fuserinfo.
 * */
public class CmdReqMetadataD_set_userinfo implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;

	public long userid; 			//用户ID号
	public String username; 		//用户昵称（可空）
	public String nickname;  		//标识性的
	public String mobile; 			//手机号（可空）
	public String province; 		//用户地址（省）（可空）
	public String city; 			//用户地址（市）（可空）
	public String county; 			//用户地址（区）（可空）
	public String addr; 			//用户地址（详细）（可空）
	public String userphoto_data; 	//用户头像，二进制（base64编码）（可空）
	public String userphoto_ext; 	//图像的扩展名，.jpg/.png/.gif（可空）
	
	/** make request message.*/
	public void toRequestString(JSONObject _jsonObject) throws JSONException{
		// userid is a primitive and is always written, so an unset instance sends 0.
		_jsonObject.put("userid", userid);
		// TextUtils.isEmpty is true for both null and "", so neither a null nor an empty string
		// produces a key. An empty value therefore cannot be used to clear a field on the server.
		if(!TextUtils.isEmpty(username)){
			_jsonObject.put("username", username);
		}
		if(!TextUtils.isEmpty(nickname)){
			_jsonObject.put("nickname", nickname);
		}
		if(!TextUtils.isEmpty(mobile)){
			_jsonObject.put("mobile", mobile);
		}
		if(!TextUtils.isEmpty(province)){
			_jsonObject.put("province", province);
		}
		if(!TextUtils.isEmpty(city)){
			_jsonObject.put("city", city);
		}
		if(!TextUtils.isEmpty(county)){
			_jsonObject.put("county", county);
		}
		if(!TextUtils.isEmpty(addr)){
			_jsonObject.put("addr", addr);
		}
		if(!TextUtils.isEmpty(userphoto_data)){
			_jsonObject.put("userphoto_data", userphoto_data);
		}
		if(!TextUtils.isEmpty(userphoto_ext)){
			_jsonObject.put("userphoto_ext", userphoto_ext);
		}
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{set_fsuserinfo} ");
		strBuff.append("| userid:").append(userid);
		strBuff.append("| username:").append(username);
		strBuff.append("| nickname:").append(nickname);
		strBuff.append("| mobile:").append(mobile);
		strBuff.append("| province:").append(province);
		strBuff.append("| city:").append(city);
		strBuff.append("| county:").append(county);
		strBuff.append("| addr:").append(addr);
		// Only the length of the base64 photo is printed, so a 12000-character image logs as 12000
		// and a null photo logs as 0.
		strBuff.append("| userphoto_data:").append(userphoto_data == null ? 0 : userphoto_data.length());
		strBuff.append("| userphoto_ext:").append(userphoto_ext);
		
		return strBuff.toString();
	}

	/** 
	 * 定义clone.
	 * */
	@Override
	 public Object clone() { 
		CmdReqMetadataD_set_userinfo obj = null; 
        try { 
        	// A shallow copy is enough here because every field is a primitive or an immutable
        	// String.
        	obj = (CmdReqMetadataD_set_userinfo) super.clone(); 
        } catch (CloneNotSupportedException e) { 
            e.printStackTrace(); 
        } 
        return obj; 
    } 
}
