/*
 * Asks for the logged-in user's basic information. makeCmdRequestMessage sets only userid and
 * calls the inherited makeRequestMessage, passing true for both flags along with the caller's
 * cache-valid time. The id and the JSON body come from userid alone.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespD_GetUserinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前登陆用户的基本信息,D
 */
public class CmdD_GetUserinfo extends AbsCmd<CmdRespD_GetUserinfo>{
	public final String cmd = "get_userinfo";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public long userid;//登陆用户的id
	
	public Message makeCmdRequestMessage(Handler _respHandler,long _userid,long _cacheValidtime)
	{
		userid = _userid;
		
		return makeRequestMessage(_respHandler, true, -1, _cacheValidtime, true);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		// userid 7 gives "get_userinfo_7", one id per user.
		strBuff.append("_").append(userid);
		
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
			
			// Only cmd, clientid and userid are sent.
			jsonObj.put("userid", userid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
