/*
 * Builds a "confirm_myserviceing" request that picks the shop given by shopid for the service
 * request myserviceid, with an optional voucher. makeCmdRequestMessage fills the public fields and
 * then calls makeRequestMessage. toRequestString turns the same fields into the JSON body.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespE_ConfirmMyserviceing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	选标确认服务	
 */
public class CmdE_ConfirmMyserviceing extends AbsCmd<CmdRespE_ConfirmMyserviceing> {

	public final String cmd = "confirm_myserviceing";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64
	//	shopid	中标门店ID	必须	Ulong64
	//	myserviceid	服务请求ID	必须	Ulong64
	//	voucherid	代金券ID	可选	Ulong64
	public String ua;
	public String net;
	public long userid;
	public long shopid;
	public long myserviceid;
	/**
	 * Unlike the other ids, which are long, voucherid is a String, so a caller can pass null when
	 * no voucher applies.
	 */
	public String voucherid;
	
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _shopid, long _myserviceid, String _voucherid){
		ua = _ua;
		net = _net;
		userid = _userid;
		shopid = _shopid;
		myserviceid = _myserviceid;
		voucherid = _voucherid;
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// The id is only the command name, so confirmations for different shops or requests share
		// one id.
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
			jsonObj.put("shopid", shopid);
			jsonObj.put("myserviceid", myserviceid);
			// In org.json, putting a null value removes the key, so a null voucherid drops the key
			// from the body. An empty string is sent as "".
			jsonObj.put("voucherid", voucherid);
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
