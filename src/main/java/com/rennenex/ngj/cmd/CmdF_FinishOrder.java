/*
 * Builds a "finish_order" request that marks the order named by orderid as done for userid. The
 * values set in makeCmdRequestMessage are held in public fields until toRequestString writes them
 * as JSON, after the inherited makeRequestMessage has been called.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	确认完成	
 */
public class CmdF_FinishOrder extends AbsCmd<CmdResp_Common> {

	public final String cmd = "finish_order";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64
	//	orderid	订单id	必须	Ulong64

	public String ua;
	public String net;
	public long userid;
	public long orderid;
	
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _orderid){
		ua = _ua;
		net = _net;
		userid = _userid;
		orderid = _orderid;
		// The same fixed arguments as the other one-off commands: -1 where a list command passes
		// its cache time.
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// The id is just the command name, so each finish_order request shares it, whatever the
		// orderid.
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
			jsonObj.put("orderid", orderid);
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
