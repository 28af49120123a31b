/*
 * Builds the get_shopinfo request for one shop's details, optionally with comments.
 * makeCmdRequestMessage stores the arguments in public fields and calls the inherited
 * makeRequestMessage, and the overrides turn the same fields into the id and the JSON body.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespC_GetShopinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取店铺信息,C
 */
public class CmdC_GetShopinfo extends AbsCmd<CmdRespC_GetShopinfo>{
	public final String cmd = "get_shopinfo";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public long shopid;//商户id
	public int commentflag;//是否返回点评，1：返回；其它：不返回
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,long _shopid,int _commentflag,long _cacheValidtime)
	{
		ua = _ua;
		net = _net;
		shopid = _shopid;
		commentflag = _commentflag;
		
		// Both boolean arguments are false here, as in the other shop and comment commands, while
		// the city and model list commands pass true.
		return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// The id holds cmd, shopid and commentflag, so requests for different shops get
		// different ids. getPartid is always 0.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		// Device and network are left out of the id, so shopid 12 with commentflag 1 gives
		// "get_shopinfo_12_1" on any device or network.
		strBuff.append("_").append(shopid);
		strBuff.append("_").append(commentflag);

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
			jsonObj.put("shopid", shopid);
			jsonObj.put("commentflag", commentflag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
