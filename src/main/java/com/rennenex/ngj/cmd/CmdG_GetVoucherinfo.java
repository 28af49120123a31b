/*
 * Builds the voucher lookup request. makeCmdRequestMessage records the user, network and code
 * string, then returns the Message from the inherited makeRequestMessage with -1, -1 and false in
 * its last three slots. toRequestString puts those fields, with the fixed client id, under the cmd
 * get_voucherinfo.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespG_GetVoucherinfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdG_GetVoucherinfo extends AbsCmd<CmdRespG_GetVoucherinfo> {
	public final String cmd = Cmd_Constant.CMD_GET_VOUCHERINFO;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    /**
     * A text code sent as codeid; this class neither parses nor checks it.
     */
    public String codeid;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, String _codeid) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        codeid = _codeid;
    	return makeRequestMessage(_respHandler, false, -1, -1, false);
    }

    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
		// The data id leaves codeid out, so lookups for different codes share one id.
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
			jsonObj.put("codeid", codeid);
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
