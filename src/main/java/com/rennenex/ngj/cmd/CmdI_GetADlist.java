/*
 * Builds the ad-list request for one city and ad channel. makeCmdRequestMessage stores ua, net,
 * the city id and the channel. It passes the caller's cache time to the inherited
 * makeRequestMessage, with true in the second and last slots. toRequestString serializes those
 * fields under get_adlist, with the fixed client id.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespI_GetADlist;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdI_GetADlist extends AbsCmd<CmdRespI_GetADlist> {
	public final String cmd = Cmd_Constant.CMD_GET_ADLIST;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public String cityid;
    public int adchannelid;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, String _cityid, int __adchannelid, long _cacheValidtime) {
    	ua = _ua;
        net = _net;
        cityid = _cityid;
        adchannelid = __adchannelid;
    	return makeRequestMessage(_respHandler, true, -1, _cacheValidtime, true);
    }

    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
		// The data id is cmd, city and channel, for example get_adlist_310100_2. It leaves out ua
		// and net, so requests for the same city and channel share one id even when sent from
		// different networks.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		strBuff.append("_").append(cityid);
		strBuff.append("_").append(adchannelid);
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
			jsonObj.put("cityid", cityid);
			jsonObj.put("adchannelid", adchannelid);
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
