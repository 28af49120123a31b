/*
 * Asks for offline push messages. Unlike the other commands here, it carries uid and sid in place
 * of ua and net. makeCmdRequestMessage stores uid, sid and userid and calls the inherited
 * makeRequestMessage, and the overrides read those fields for the id and the body.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespD_GetPushmsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线推送,D
 */
public class CmdD_GetOfflinePushmsg extends AbsCmd<CmdRespD_GetPushmsg>{
	public final String cmd = "get_offlinepushmsg";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String uid;//用户的唯一标识
	public String sid;//SID – Seller Account ID，推送服务商账号
	public long userid;//登陆用户的ID号
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _uid,String _sid,long _userid)
	{
		uid = _uid;
		sid = _sid;
		userid = _userid;
		
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		// uid and sid are not in the id, so userid 7 gives "get_offlinepushmsg_7" for any push
		// account.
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
			
			jsonObj.put("uid", uid);
			jsonObj.put("sid", sid);
			jsonObj.put("userid", userid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
