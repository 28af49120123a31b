/*
 * Sends del_useraddr to remove one delivery address, chosen by address id, for a user.
 * makeCmdRequestMessage stores the four values and calls the inherited makeRequestMessage, and
 * toRequestString sends them with cmd and clientid.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除用户指定的配送地址,D
 */
public class CmdD_DelUseraddr extends AbsCmd<CmdResp_Common>{
	public final String cmd = "del_useraddr";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public long userid;//登陆用户的id
	public long addrid;//收货地址的id
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,long _userid,long _addrid)
	{
		ua = _ua;
		net = _net;
		userid = _userid;
		addrid = _addrid;

		
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// The id is just "del_useraddr": userid and addrid are not part of it, so deletes of
		// different addresses share one id.
		strBuff.append(getCmd());
		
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
			jsonObj.put("cmd", getCmd());
			jsonObj.put("clientid", clientid);
			
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			// userid and addrid are primitives, so they are always sent, as 0 if never set.
			jsonObj.put("userid", userid);
			jsonObj.put("addrid", addrid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
