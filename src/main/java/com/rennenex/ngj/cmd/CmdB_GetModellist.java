/*
 * Builds the get_modelist request for one brand's models. makeCmdRequestMessage stores device,
 * network and brand id in public fields before calling the inherited makeRequestMessage, and the
 * overrides read them back to form the id and the JSON body.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespB_GetModellist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取型号列表,B
 */
public class CmdB_GetModellist extends AbsCmd<CmdRespB_GetModellist>{
	public final String cmd = "get_modelist";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	/**
	 * Boxed, so it may be null. makeDataid then appends "null" (for example
	 * "get_modelist_A_wifi_null"), and toRequestString leaves the brandid key out.
	 */
	public Long brandid;//品牌id
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,Long _brandid,long _cacheValidtime)
	{
		ua = _ua;
		net = _net;
		brandid = _brandid;
		
		return makeRequestMessage(_respHandler, true, -1, _cacheValidtime, true);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		strBuff.append("_").append(ua);
		strBuff.append("_").append(net);
		strBuff.append("_").append(brandid);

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
			jsonObj.put("brandid", brandid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
