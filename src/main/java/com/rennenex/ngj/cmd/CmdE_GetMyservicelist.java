/*
 * Builds a "get_myservicelist" request that sends only cmd, clientid, ua, net and userid. Unlike
 * most commands here, makeCmdRequestMessage takes _cacheValidtime from the caller and passes it on
 * to makeRequestMessage.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyservicelist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	获取待选标服务	
 */
public class CmdE_GetMyservicelist extends AbsCmd<CmdRespE_GetMyservicelist> {

	public final String cmd = "get_myservicelist";
	public final String clientid = "NGJ_ANDROID_1";
	
//	cmd	命令名称	必须	String
//	clientid	客户端标识	必须	String
//	ua	用户AUTH，登录后获得	必须	String
//	net	用户NET，登录后获得	必须	String
//	userid	用户id	必须	Ulong64

	public String ua;
	public String net;
	public long userid;
	
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _cacheValidtime){
		ua = _ua;
		net = _net;
		userid = _userid;
		// The caller's cache time goes into the third slot, where the one-off commands pass -1.
		return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// The id is the bare command name, so requests for different userid values get the same
		// id.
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
