/*
 * Builds a "get_orderinfo" request that asks about one order, given by orderid, for userid.
 * makeCmdRequestMessage stores the arguments in public fields and calls makeRequestMessage.
 * toRequestString reads the fields back into the JSON body, which has the same shape as the cancel
 * and finish order bodies.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	获取订单的信息	
 */
public class CmdF_GetOrderInfo extends AbsCmd<CmdRespF_GetOrderinfo> {

	public final String cmd = "get_orderinfo";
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
		// No cache time is forwarded: -1 takes the slot that list commands fill from their caller.
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// The id is only the command name, so lookups for different orderid values share one id.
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
