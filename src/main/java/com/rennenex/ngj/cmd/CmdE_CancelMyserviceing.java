/*
 * Builds a "cancel_myserviceing" request for one service request, named by myserviceid.
 * makeCmdRequestMessage saves the four values into public fields and delegates to
 * makeRequestMessage. toRequestString reads them back into one flat JSON object together with the
 * fixed cmd and clientid.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	取消服务请求	
 */
public class CmdE_CancelMyserviceing extends AbsCmd<CmdResp_Common> {

	public final String cmd = "cancel_myserviceing";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64
	//	myserviceid	服务请求ID	必须	Ulong64

	public String ua;
	public String net;
	public long userid;
	public long myserviceid;
	
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _myserviceid){
		ua = _ua;
		net = _net;
		userid = _userid;
		myserviceid = _myserviceid;
		// The third argument is -1 here, where the list commands pass a caller's cache time.
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// Only the command name goes into the id, so cancels for different myserviceid values
		// share one id.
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
			jsonObj.put("myserviceid", myserviceid);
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
