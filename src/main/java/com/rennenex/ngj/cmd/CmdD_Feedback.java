/*
 * Sends the user's feedback text, nickname and mobile number as a feedback request.
 * makeCmdRequestMessage stores these with device, network and user id, then calls the inherited
 * makeRequestMessage, and toRequestString sends them with cmd and clientid.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见建议反馈,D
 */
public class CmdD_Feedback extends AbsCmd<CmdResp_Common>{
	public final String cmd = "feedback";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public long userid;//登陆用户的id
	public String content;//反馈内容
	public String name;//昵称
	public String mobile;//手机号
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,long _userid,String _content,String _name,String _mobile)
	{
		ua = _ua;
		net = _net;
		userid = _userid;
		content = _content;
		name = _name;
		mobile = _mobile;
		
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// Only cmd goes into the id, so every feedback request gets "feedback" whatever its
		// content.
		strBuff.append(getCmd());
		
		return strBuff.toString();
	}

	@Override
	public int getPartid() {
		return 0;
	}

	@Override
	public String toRequestString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", getCmd());
			jsonObj.put("clientid", clientid);
			
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			// A null content, name or mobile is dropped from the JSON by put rather than sent as
			// null; userid, a primitive, is always present.
			jsonObj.put("content", content);
			jsonObj.put("name", name);
			jsonObj.put("mobile", mobile);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
