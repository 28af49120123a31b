/*
 * Builds a "set_userinfo" request that carries the user's login fields and any profile changes.
 * makeCmdRequestMessage stores its arguments in the public fields and then hands off to the
 * inherited makeRequestMessage. toRequestString later reads those same fields to write the JSON
 * body, so they hold whatever the latest call set. Optional values are written only when they hold
 * something.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rennenex.ngj.cmd.resp.CmdRespD_SetUserinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	修改用户信息接口（不包括修改密码）	
 */
public class CmdD_SetUserinfo extends AbsCmd<CmdRespD_SetUserinfo> {

	public final String cmd = "set_userinfo";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64
	//	nickname	用户昵称	可选	String
	//	sex	用户性别	可选	Int 0：女，1：男
	//	userphoto_data	用户头像数据，base64编码	可选	Binary
	//	userphoto_ext	头像文件扩展名	当头像数据不为空时必选	不带”.”的文件扩展名，例如：jpg，png

	public String ua;
	public String net;
	public long userid;
	public String nickname;
	public int sex;
	public String userphoto_data;
	public String userphoto_ext;
	
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, String _nickname, int _sex, String _userphoto_data, String _userphoto_ext){
		ua = _ua;
		net = _net;
		userid = _userid;
		nickname = _nickname;
		sex = _sex;
		userphoto_data = _userphoto_data;
		userphoto_ext = _userphoto_ext;
		// Passes -1 for both numbers and false for both flags, the same as the other one-off
		// commands here.
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// The id is only the command name, so every set_userinfo request gets the same id,
		// whatever user or change it carries.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		return strBuff.toString();
	}

	@Override
	public String toRequestString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", cmd);
			jsonObj.put("clientid", clientid);
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			// A null or empty nickname, photo data or photo extension leaves its key out of the
			// body instead of sending an empty value.
			if (!TextUtils.isEmpty(nickname))
				jsonObj.put("nickname", nickname);
			// sex is written only when it is nonzero. With the header's coding (0 for female, 1
			// for male), a value of 0 sends no sex key.
			if (sex != 0)
				jsonObj.put("sex", sex);
			if (!TextUtils.isEmpty(userphoto_data))
				jsonObj.put("userphoto_data", userphoto_data);
			if (!TextUtils.isEmpty(userphoto_ext))
				jsonObj.put("userphoto_ext", userphoto_ext);
		} catch (JSONException e) {
			  // If a put throws, the stack trace is printed and the object built so far is still
			  // returned.
			  e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public int getPartid() {
		return 0;
	}

}
