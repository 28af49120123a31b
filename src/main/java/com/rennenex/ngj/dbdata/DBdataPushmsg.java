/*
 * Holds one stored push message row. The constructor calls init, so every String field starts as
 * an empty string and every number as 0. checkData tells whether the row has a positive key and a
 * user, valueOf copies all fields from another instance or resets on null, and clone makes a
 * shallow copy.
 */
package com.rennenex.ngj.dbdata;

import android.text.TextUtils;

/**
 * @desc 推送消息。
 * 
 */

public class DBdataPushmsg implements Cloneable {

	/**
	 * 主键
	 */
	public long _id;
	/**
	 * 用户ID
	 */
	public String userid;
	/**
	 * 是否已读
	 */
	public int readflag;
	/**
	 * 客户端上消息接收时间
	 */
	public String recvtime;
	/**
	 * 推送消息ID
	 */
	public long msgid;
	/**
	 * 通知模板ID
	 */
	public long cid;
	/**
	 * 任务类别
	 */
	public long did;
	/**
	 * 任务类别
	 */
	public int type;
	/**
	 * 推送消息内容
	 */
	public String alert;
	/**
	 * 推送消息时间
	 */
	public String pushtime;

	public DBdataPushmsg() {
		init();
	}

	/**
	 * 检查参数是否完整。
	 * 
	 * @return true：参数符合要求，否则false。
	 */
	public boolean checkData() {
		// TextUtils.isEmpty is true for both null and "", so a freshly initialised message, with
		// _id 0 and userid "", fails this check until both are set.
		if (_id <= 0 || TextUtils.isEmpty(userid))
			return false;
		else
			return true;
	}

	/**
	 * 初始化。
	 */
	public void init() {

		_id = 0;
		userid = "";
		readflag = 0;
		recvtime = "";
		msgid = 0;
		cid = 0;
		did = 0;
		type = 0;
		alert = "";
		pushtime = "";
	}

	/**
	 * 数据赋值。
	 * 
	 * @param _from
	 *            要copy的数据源。
	 */
	public void valueOf(DBdataPushmsg _from) {
		// A null source resets this object through init instead of throwing, leaving it equal in
		// content to a fresh instance.
		if (_from == null) {
			init();
    	} else {
    	    _id = _from._id;
    	    userid = _from.userid;
            readflag = _from.readflag;
            recvtime = _from.recvtime;
            msgid = _from.msgid;
            cid = _from.cid;
            did = _from.did;
            type = _from.type;
            alert = _from.alert;
            pushtime = _from.pushtime;
		}
	}

	/**
	 * 重载toString，用来格式化数据返回显示。
	 * 
	 * @return 格式化后的字符串对象。
	 */
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{DBdataTravelhelp} ");
		strBuff.append("| _id:").append(_id);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| readflag:").append(readflag);
		strBuff.append("| recvtime:").append(recvtime);
		strBuff.append("| msgid:").append(msgid);
		strBuff.append("| cid:").append(cid);
		strBuff.append("| did:").append(did);
		strBuff.append("| type:").append(type);
		strBuff.append("| alert:").append(alert);
		strBuff.append("| pushtime:").append(pushtime);
		return strBuff.toString();
	}

	/**
	 * 重写clone方法。
	 * 
	 * @return 浅克隆值。
	 */
	public Object clone() {
		DBdataPushmsg obj = null;

		try {
			// This cannot throw because the class implements Cloneable; String fields are shared
			// with the copy, which is harmless because Strings are immutable.
			obj = (DBdataPushmsg) super.clone(); // Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
