package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	发表评论或者评分/投诉	
 */
public class CmdF_CommentOrder extends AbsCmd<CmdResp_Common> {

	public final String cmd = "comment_order";
	public final String clientid = "NGJ_ANDROID_1";
	
	//	cmd	命令名称	必须	String
	//	clientid	客户端标识	必须	String
	//	ua	用户AUTH，登录后获得	必须	String
	//	net	用户NET，登录后获得	必须	String
	//	userid	用户id	必须	Ulong64
	//	orderid	订单id	必须	Ulong64
	//	star	评分星级	可选（其中一个必选）	Int	1-5
	//	content	评论内容	可选（其中一个必选）	String
	public String ua;
	public String net;
	public long userid;
	public long orderid;
	public int star;
	public String content;
	
	/**
	 * Each call replaces the fields toRequestString reads, so the instance holds one comment at a
	 * time.
	 */
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, long _orderid, int _star, String _content){
		ua = _ua;
		net = _net;
		userid = _userid;
		orderid = _orderid;
		star = _star;
		content = _content;
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// Comments on different orders share this id, because it is only the command name.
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
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			jsonObj.put("orderid", orderid);
			// star is always written, 0 included. content is dropped by org.json when null, but an
			// empty string is sent.
			jsonObj.put("star", star);
			jsonObj.put("content", content);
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
