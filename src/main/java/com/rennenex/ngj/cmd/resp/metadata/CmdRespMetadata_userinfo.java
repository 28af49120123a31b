/*
 * Maps the user profile part of a server response onto public fields: parserData fills them key by
 * key from a JSONObject, toString lists them for display, and clone copies them shallowly so the
 * copy shares the same String objects.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/修改基本信息
 * 
 * 
 */
public class CmdRespMetadata_userinfo implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户ID
	 */
	public long userid;
	/**
	 * 用户帐号
	 */
	public String loginid;
	/**
	 * 昵称，展示给其他人看的用户名称
	 */
	public String nickname;
	/**
	 * 用户性别，8表示保密，0表示男，1表示女
	 */
	public int sex;
	/**
	 * 用户头像链接,如果值为空返回用户默认的头像地址。
	 */
	public String userphoto;
	/**
	 * 用户手机号码
	 */
	public String bindmobile;
	/**
	 * 服务器上用户取消服务（订单）次数
	 */
	public int svrcancelno;
	/**
	 * 服务器上用户完成服务（订单）次数
	 */
	public int svrfinishno;
	/**
	 * 客户端上用户启动登录app次数
	 */
	public int clientloginnum;
	/**
	 * 客户端上用户最后一次登录app时间
	 */
	public String clientlastlogindate;
	/**
	 * 注册时间
	 */
	public String registtime;
	/**
	 * 用户更新时间
	 */
	public String updatetime;

	public CmdRespMetadata_userinfo() {

	}

	/**
	 * 解析数据。
	 * 
	 * @param _jsonObject
	 *            要解析的JSON对象。
	 * @throws org.json.JSONException
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException {
		// The twelve keys are checked independently, and any missing or JSON null key keeps the
		// current value, so calling parserData again on a filled object merges new keys over old
		// ones instead of clearing them; for example a second call with only {"nickname":"x"}
		// changes nickname and leaves userid and the counters as they were.
		if (!_jsonObject.isNull("userid"))
			userid = _jsonObject.getLong("userid");
		if (!_jsonObject.isNull("loginid"))
			loginid = _jsonObject.getString("loginid");
		if (!_jsonObject.isNull("nickname"))
			nickname = _jsonObject.getString("nickname");
		// A value that cannot be read as a number makes getInt throw JSONException, and fields
		// assigned earlier in this method keep their new values, so a failed parse can leave the
		// object partly updated.
		if (!_jsonObject.isNull("sex"))
			sex = _jsonObject.getInt("sex");
		if (!_jsonObject.isNull("userphoto"))
			userphoto = _jsonObject.getString("userphoto");
		if (!_jsonObject.isNull("bindmobile"))
			bindmobile = _jsonObject.getString("bindmobile");
		if (!_jsonObject.isNull("svrcancelno"))
			svrcancelno = _jsonObject.getInt("svrcancelno");
		if (!_jsonObject.isNull("svrfinishno"))
			svrfinishno = _jsonObject.getInt("svrfinishno");
		if (!_jsonObject.isNull("clientloginnum"))
			clientloginnum = _jsonObject.getInt("clientloginnum");
		if (!_jsonObject.isNull("clientlastlogindate"))
			clientlastlogindate = _jsonObject.getString("clientlastlogindate");
		if (!_jsonObject.isNull("registtime"))
			registtime = _jsonObject.getString("registtime");
		if (!_jsonObject.isNull("updatetime"))
			updatetime = _jsonObject.getString("updatetime");
	}

	/**
	 * 重载toString，用来格式化数据返回显示。
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append("{userinfo} ");
		strBuff.append("| userid:").append(userid);
		strBuff.append("| loginid:").append(loginid);
		strBuff.append("| nickname:").append(nickname);
		strBuff.append("| userphoto:").append(userphoto);
		strBuff.append("| sex:").append(sex);
		strBuff.append("| bindmobile:").append(bindmobile);
		strBuff.append("| svrcancelno:").append(svrcancelno);
		strBuff.append("| svrfinishno:").append(svrfinishno);
		strBuff.append("| clientloginnum:").append(clientloginnum);
		strBuff.append("| clientlastlogindate:").append(clientlastlogindate);
		strBuff.append("| registtime:").append(registtime);
		strBuff.append("| updatetime:").append(updatetime);

		return strBuff.toString();
	}

	/**
	 * 重写clone方法。
	 * 
	 * @return 浅克隆值。
	 */
	public Object clone() {
		CmdRespMetadata_userinfo obj = null;

		try {
			// Object.clone does not throw here because the class implements Cloneable, so the
			// catch branch and its null result are not reached in practice.
			obj = (CmdRespMetadata_userinfo) super.clone(); // Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
