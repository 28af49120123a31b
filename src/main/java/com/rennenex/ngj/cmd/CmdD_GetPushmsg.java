/*
 * Asks for the push messages a user has not yet fetched. makeCmdRequestMessage sets only userid
 * before calling the inherited makeRequestMessage, and both the id and the JSON body are built
 * from that one value.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespD_GetPushmsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户未拉取的推送消息,D
 */
public class CmdD_GetPushmsg extends AbsCmd<CmdRespD_GetPushmsg>{
	public final String cmd = "get_pushmsg";
	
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
		// userid 7 gives "get_pushmsg_7", so each user has a separate id.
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
			
			// Besides cmd and clientid, userid is the only key sent.
			jsonObj.put("userid", userid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
