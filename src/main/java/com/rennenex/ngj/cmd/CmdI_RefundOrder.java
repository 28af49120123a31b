/*
 * Builds a refund request that can name coupons. makeCmdRequestMessage stores the user, allflag,
 * order id, coupon id string and note, then returns the inherited makeRequestMessage result with
 * true as its last argument. It shares the cmd refund_order with CmdF_RefundOrder, which sends no
 * allflag or couponsid. toRequestString writes every one of these fields as JSON.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdI_RefundOrder extends AbsCmd<CmdResp_Common> {
	public final String cmd = Cmd_Constant.CMD_REFUND_ORDER;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    /**
     * Sent as an int under allflag; this class gives its values no meaning and does not check
     * them.
     */
    public int allflag;
    public long orderid;
    /**
     * A single string, not a list: whatever separator the caller uses is passed to the JSON body
     * unchanged.
     */
    public String couponsid;
    public String note;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, int _allflag, 
    		long _orderid, String _couponsid, String _note) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        allflag = _allflag;
        orderid = _orderid;
        couponsid = _couponsid;
        note = _note;
    	return makeRequestMessage(_respHandler, false, -1, -1, true);
    }

    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
		// As in CmdF_RefundOrder, the id is the cmd alone, so both refund classes produce the same
		// id.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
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
			jsonObj.put("cmd", cmd);
			jsonObj.put("clientid", clientid);
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			jsonObj.put("allflag", allflag);
			jsonObj.put("orderid", orderid);
			jsonObj.put("couponsid", couponsid);
			jsonObj.put("note", note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
}
