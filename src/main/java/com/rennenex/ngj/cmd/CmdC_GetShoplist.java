/*
 * Builds the get_shoplist request for shops in a city by service type, with an optional user
 * position. makeCmdRequestMessage fills the public fields and calls the inherited
 * makeRequestMessage, and the overrides read them back for the id and the JSON body.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespC_GetShoplist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取店铺列表,C
 */
public class CmdC_GetShoplist extends AbsCmd<CmdRespC_GetShoplist>{
	public final String cmd = "get_shoplist";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public String cityid;//城市id
	public int servicetype;//服务类型
	/**
	 * Boxed, so latitude and longitude may each be null when no position is given.
	 */
	public Double userlat;//【选填】用户当前所在纬度
	public Double userlng;//【选填】用户当前所在经度
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,String _cityid,int _servicetype,Double _userlat,Double _userlng,long _cacheValidtime)
	{
		ua = _ua;
		net = _net;
		cityid = _cityid;
		servicetype = _servicetype;
		userlat = _userlat;
		userlng = _userlng;
		
		return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// cmd, cityid, servicetype and the position all go into the id.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		strBuff.append("_").append(cityid);
		strBuff.append("_").append(servicetype);
		// A null position is appended as "null": cityid "5", servicetype 2 and no position give
		// "get_shoplist_5_2_null_null". Each distinct coordinate yields a distinct id.
		strBuff.append("_").append(userlat);
		strBuff.append("_").append(userlng);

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
			jsonObj.put("cityid", cityid);
			jsonObj.put("servicetype", servicetype);
			// JSONObject.put throws JSONException for a NaN or infinite Double; the catch prints
			// it and the returned JSON then lacks the failing coordinate and any key after it. A
			// null coordinate just omits its key.
			jsonObj.put("userlat", userlat);
			jsonObj.put("userlng", userlng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
