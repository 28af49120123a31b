/*
 * Builds a cancel request for one order. makeCmdRequestMessage stores the user, network and order
 * id and returns the inherited makeRequestMessage result, passing true as its last argument.
 * toRequestString emits the same fields, plus the fixed client id, as JSON under cancel_order.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdI_CancelOrder extends AbsCmd<CmdResp_Common> {
	public final String cmd = Cmd_Constant.CMD_CANCEL_ORDER;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    public long orderid;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, long _orderid) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        orderid = _orderid;
    	return makeRequestMessage(_respHandler, false, -1, -1, true);
    }

    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
		// Unlike the list commands, this data id joins cmd, ua, net, userid and orderid with
		// underscores, for example cancel_order_UA_wifi_42_1001. As a result, each user and order
		// gets its own id, and so does the same order sent from another network.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		strBuff.append("_").append(ua);
		strBuff.append("_").append(net);
		strBuff.append("_").append(userid);
		strBuff.append("_").append(orderid);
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
