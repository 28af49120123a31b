/*
 * Builds a refund request for one order. makeCmdRequestMessage stores the user, network, order id
 * and note in public fields and returns the Message from the inherited makeRequestMessage, with
 * -1, -1 and false in its last three slots. toRequestString then writes those fields, with the
 * fixed cmd refund_order and client id, as one JSON object.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdF_RefundOrder extends AbsCmd<CmdResp_Common> {
	public final String cmd = Cmd_Constant.CMD_REFUND_ORDER;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    public long orderid;
    public String note;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, long _orderid, String _note) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        orderid = _orderid;
        note = _note;
    	return makeRequestMessage(_respHandler, false, -1, -1, false);
    }

    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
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
			jsonObj.put("orderid", orderid);
			jsonObj.put("note", note);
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
