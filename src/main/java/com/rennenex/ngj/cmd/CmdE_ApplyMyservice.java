package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	申请服务请求	
 */
public class CmdE_ApplyMyservice extends AbsCmd<CmdResp_Common> {

	public final String cmd = "apply_myservice";
	public final String clientid = "NGJ_ANDROID_1";
	
//	cmd	命令名称	必须	String
//	clientid	客户端标识	必须	String
//	ua	用户AUTH，登录后获得	必须	String
//	net	用户NET，登录后获得	必须	String
//	userid	用户id	必须	Ulong64
//	servicetype	服务类型	必须	Int	1：租赁，2：保养，3：维修
//	svyynote_data	语音文件数据	必须	Binary
//	svyynote_ext	语音文件扩展名	必须
//	svimg_data	图片数据	可选
//	svimg_ext	图片文件扩展名	当取到图片数据后必须下传
//	svmodelid	服务车数据ID	必须	Ulong64
//	myname	联系人名称	必须	String
//	mymobile	联系电话	必须	String
//	myaddr	送车地址	可空	String
//	cityid	当选择不到送车地址是请传入用户所在城市id	可选	Ulong64
//	mylat	送车地址百度坐标纬度值	可选	Double
//	mylng	送车地址百度坐标经度值	可选	Double
//	ordershopid	订单下单门店ID	可选	Ulong64

	public String ua;
	public String net;
	public long userid;
	public int servicetype;
	public String svyynote_data;
	public String svyynote_ext;
	public String svimg_data;
	public String svimg_ext;
	public long svmodelid;
	public String myname;
	public String mymobile;
	public String myaddr;
	public String cityid;
	public Double mylat;
	public Double mylng;
	public long ordershopid;
	
	/**
	 * Each call overwrites every field toRequestString reads, so one instance holds only its
	 * latest request.
	 */
	public Message makeCmdRequestMessage(Handler _respHandler, String _ua, String _net, long _userid, int _servicetype, String _svyynote_data, String _svyynote_ext, 
			String _svimg_data, String _svimg_ext, long _svmodelid, String _myname, String _mymobile, String _myaddr, String _cityid, Double _mylat, Double _mylng, long _ordershopid){
		ua = _ua;
		net = _net;
		userid = _userid;
		servicetype = _servicetype;
		svyynote_data = _svyynote_data;
		svyynote_ext = _svyynote_ext;
		svimg_data = _svimg_data;
		svimg_ext = _svimg_ext;
		svmodelid = _svmodelid;
		myname = _myname;
		mymobile = _mymobile;
		myaddr = _myaddr;
		cityid = _cityid;
		mylat = _mylat;
		mylng = _mylng;
		ordershopid = _ordershopid;
		return makeRequestMessage(_respHandler, false, -1, -1, false);
	}
	
	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// The id is the same for every apply_myservice request, because only the command name goes
		// in.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		return strBuff.toString();
	}

	@Override
	public String toRequestString() {
		JSONObject jsonObj = new JSONObject();
		try {
			// Every key is put unconditionally. org.json drops a key whose value is null, so null
			// strings or a null mylat or mylng are simply absent. Long ids such as ordershopid are
			// always sent, 0 included.
			jsonObj.put("cmd", cmd);
			jsonObj.put("clientid", clientid);
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			jsonObj.put("servicetype", servicetype);
			jsonObj.put("svyynote_data", svyynote_data);
			jsonObj.put("svyynote_ext", svyynote_ext);
			jsonObj.put("svimg_data", svimg_data);
			jsonObj.put("svimg_ext", svimg_ext);
			jsonObj.put("svmodelid", svmodelid);
			jsonObj.put("myname", myname);
			jsonObj.put("mymobile", mymobile);
			jsonObj.put("myaddr", myaddr);
			jsonObj.put("cityid", cityid);
			// A NaN or infinite coordinate makes put throw. The catch below then returns the JSON
			// built so far, without this key and the ones after it.
			jsonObj.put("mylat", mylat);
			jsonObj.put("mylng", mylng);
			jsonObj.put("ordershopid", ordershopid);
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
