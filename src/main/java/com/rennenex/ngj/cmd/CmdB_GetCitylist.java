/*
 * Builds the get_citylist request. makeCmdRequestMessage copies the device, network, province,
 * city-name and open-flag arguments into public fields, then calls the inherited
 * makeRequestMessage. The overrides below read those fields back, so makeDataid and
 * toRequestString reflect the last makeCmdRequestMessage call.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespB_GetCitylist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取城市列表,B
 */
public class CmdB_GetCitylist extends AbsCmd<CmdRespB_GetCitylist>{
	public final String cmd = "get_citylist";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public String provinceid;//省份id，可为空; 1 为全国，省份id和城市名称都为空返回全国数据; 城市和省份id不能都有值,都有默认返回省份id的数据;
	public String cityname;//城市名称，可为空; 1 为全国，省份id和城市名称都为空返回全国数据; 城市和省份id不能都有值,都有默认返回省份id的数据;
	public int openflag;//是否已开通正餐项目, 1:是,其它:否,默认不传值
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,String _provinceid,String _cityname,int _openflag,long _cacheValidtime)
	{
		ua = _ua;
		net = _net;
		provinceid = _provinceid;
		cityname = _cityname;
		openflag = _openflag;
		
		return makeRequestMessage(_respHandler, true, -1, _cacheValidtime, true);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// Joins cmd and all five request fields with underscores, and a null String is appended as
		// "null". For example, ua "A", net "wifi", provinceid "3", cityname null and openflag 1
		// give "get_citylist_A_wifi_3_null_1".
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		strBuff.append("_").append(ua);
		strBuff.append("_").append(net);
		strBuff.append("_").append(provinceid);
		strBuff.append("_").append(cityname);
		strBuff.append("_").append(openflag);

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
			// Android's JSONObject.put removes the key when the value is null, so an empty
			// province or city name is left out of the request rather than sent as JSON null.
			jsonObj.put("provinceid", provinceid);
			jsonObj.put("cityname", cityname);
			jsonObj.put("openflag", openflag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
