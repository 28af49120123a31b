package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespE_GetMyserviceShoplist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	获取服务请求门店列表	
 */
public class CmdE_GetMyserviceshoplist extends AbsCmd<CmdRespE_GetMyserviceShoplist> {

	public final String cmd = "get_myserviceing_shoplist";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64
	//	flag	报价排序标识	必须	int	1：升序，2：降序
	//	myserviceid	服务请求ID	必须	Ulong64

	public String ua;
	public String net;
	public long userid;
	public long myserviceid;
	public int flag;
	
	/**
	 * _cacheValidtime goes to makeRequestMessage where most commands here pass -1. The other
	 * values are stored for toRequestString.
	 */
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _myserviceid, int _flag, long _cacheValidtime){
		ua = _ua;
		net = _net;
		userid = _userid;
		myserviceid = _myserviceid;
		flag = _flag;
		return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// The id joins the command name with myserviceid and flag, so each request and sort
		// order has its own id.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		strBuff.append("_").append(myserviceid);
		strBuff.append("_").append(flag);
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
			jsonObj.put("myserviceid", myserviceid);
			// flag is sent as given, and nothing here holds it to 1 or 2.
			jsonObj.put("flag", flag);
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
