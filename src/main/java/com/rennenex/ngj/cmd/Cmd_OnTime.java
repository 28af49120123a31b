/*
 * Builds the "my_on_time" request, which carries a sleep time in milliseconds.
 * makeCmdRequestMessage stores sleepms and delegates to the inherited makeRequestMessage.
 * makeDataid, getPartid and toRequestString all read that stored value, so one instance describes
 * one request at a time.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * command.
 * on time.
 * */
public class Cmd_OnTime extends AbsCmd<CmdResp_Common>{
	public final String cmd = "my_on_time";				//命令号
	public final String clientid = "NGJ_ANDROID_1";		//客户端ID号

	public int sleepms;
	
	public Cmd_OnTime(){
	}
	
	/**
	 * make a command request message.
	 * */
	public Message makeCmdRequestMessage(Handler _respHandler,int _sleepms){
		// Stored first so any later call to the overrides below sees the new value.
		sleepms = _sleepms;
		return makeRequestMessage(_respHandler,false,-1L,-1L,false);
	}
	
	/** get cmd id.*/
	@Override
	public String getCmd() {
		return cmd;
	}

	/** get dataid. */
	@Override
	public String makeDataid() {
		// The dataid joins cmd and sleepms, so sleepms 500 gives "my_on_time_500".
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		strBuff.append("_").append(sleepms);
		return strBuff.toString();
	}

	/** get partid.*/
	@Override
	public int getPartid() {
		return sleepms;
	}

	/** make request message.*/
	@Override
	public String toRequestString() {
		// With sleepms 500 this yields
		// {"cmd":"my_on_time","clientid":"NGJ_ANDROID_1","sleepms":500}, in no guaranteed key
		// order.
		JSONObject jsonObj = new JSONObject();
		try {
	        jsonObj.put("cmd", cmd);
	        jsonObj.put("clientid", clientid);
	        jsonObj.put("sleepms", sleepms); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
}
