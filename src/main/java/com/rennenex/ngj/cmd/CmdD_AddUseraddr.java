/*
 * Sends add_useraddr to create or edit a delivery address for a user. makeCmdRequestMessage stores
 * the user, address id, region, street text, note and coordinates, then calls the inherited
 * makeRequestMessage, and toRequestString sends all of them with cmd and clientid.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增用户的配送地址,D
 */
public class CmdD_AddUseraddr extends AbsCmd<CmdResp_Common>{
	public final String cmd = "add_useraddr";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public long userid;//登陆用户的id
	public long addrid;//收货地址的id ；0：新增地址; 大于0：修改地址(收货地址id)
	public String province;//省份The province of the address
	public String city;//城市The city of the address
	public String addr;//详细地址,到楼层,门牌号
	public String note;//用户的备注信息
	public Double lat;//纬度lat经度lng,0度表示不传
	public Double lng;//经度
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,long _userid,long _addrid,String _province,String _city,String _addr,String _note,Double _lat,Double _lng)
	{
		ua = _ua;
		net = _net;
		userid = _userid;
		addrid = _addrid;
		province = _province;
		city = _city;
		addr = _addr;
		note = _note;
		lat = _lat;
		lng = _lng;
		
		// The fourth argument, which the list commands fill from the caller's cache-valid time, is
		// fixed at -1 here.
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		StringBuffer strBuff = new StringBuffer();
		// Only cmd forms the id, so every add or edit request gets "add_useraddr", whichever user
		// or address it concerns.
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
			jsonObj.put("userid", userid);
			jsonObj.put("addrid", addrid);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			jsonObj.put("addr", addr);
			jsonObj.put("note", note);
			// A null lat or lng leaves its key out of the JSON. A NaN or infinite one makes put
			// throw, and the catch returns the object without the failing coordinate and anything
			// after it.
			jsonObj.put("lat", lat);
			jsonObj.put("lng", lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
