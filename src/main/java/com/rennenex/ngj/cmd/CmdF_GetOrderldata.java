/*
 * Builds a "get_orderldata" request whose body has no order id, only cmd, clientid, ua, net and
 * userid, so it is scoped to the user alone. makeCmdRequestMessage takes three values, stores them
 * and delegates to makeRequestMessage.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderldata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	获取订单的信息	
 */
public class CmdF_GetOrderldata extends AbsCmd<CmdRespF_GetOrderldata> {

	public final String cmd = "get_orderldata";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64

	public String ua;
	public String net;
	public long userid;
	
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid){
		ua = _ua;
		net = _net;
		userid = _userid;
		// -1 for the cache-time slot, unlike get_myservicelist, which forwards a value from its
		// caller.
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// The id is the command name alone, so every user's request gets the same id.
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
		} catch (JSONException e) {
			  e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public int getPartid() {
		return 0;
	}

}
