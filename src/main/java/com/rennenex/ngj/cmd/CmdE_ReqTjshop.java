package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	提交门店报价	
 */
public class CmdE_ReqTjshop extends AbsCmd<CmdResp_Common> {

	public final String cmd = "req_tjshop";
	public final String clientid = "NGJ_ANDROID_1";
	
//	cmd	命令名称	必须	String
//	clientid	客户端标识	必须	String
//	ua	用户AUTH，登录后获得	必须	String
//	net	用户NET，登录后获得	必须	String
//	userid	用户id	必须	Ulong64
//	flag	操作标识	必须	int	1：报价，2：取消
//	myserviceid	服务请求ID	必须	Ulong64

	public String ua;
	public String net;
	public long userid;
	public long myserviceid;
	public int flag;
	
	/**
	 * flag is stored as given and sent unchecked, so values other than 1 or 2 go out as they are.
	 */
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _myserviceid, int _flag){
		ua = _ua;
		net = _net;
		userid = _userid;
		myserviceid = _myserviceid;
		flag = _flag;
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// Quote and cancel requests for any myserviceid share this id, which is the command name
		// alone.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		return strBuff.toString();
	}

	@Override
	public String toRequestString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", cmd);
			jsonObj.put("clientid", clientid);
			// org.json drops null values, so a null ua or net leaves its key out.
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			jsonObj.put("myserviceid", myserviceid);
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
