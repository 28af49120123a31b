/*
 * Builds the request for the payment parameters of one order. makeCmdRequestMessage records the
 * user, network, order id and pay type and returns the Message from the inherited
 * makeRequestMessage. toRequestString serializes these fields as JSON under the cmd get_payparam,
 * next to the fixed client id.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespG_GetPayparam;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdG_GetPayparam extends AbsCmd<CmdRespG_GetPayparam> {
	public final String cmd = Cmd_Constant.CMD_GET_PAYPARAM;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    public long orderid;
    /**
     * Sent unchanged as paytype; this class does not limit which ints it accepts.
     */
    public int paytype;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, long _orderid, int _paytype) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        orderid = _orderid;
        paytype = _paytype;
    	return makeRequestMessage(_respHandler, false, -1, -1, false);
    }

    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
		// Only the cmd forms the data id, so neither orderid nor paytype tells two of these
		// requests apart by id.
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
			jsonObj.put("paytype", paytype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public int getPartid() {
		// Always 0, since this request carries no page number.
		return 0;
	}
}
