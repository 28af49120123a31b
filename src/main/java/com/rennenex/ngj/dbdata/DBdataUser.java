/*
 * Holds one stored user account row. The constructor calls init, so every String is empty and
 * every number 0. checkData requires a positive key and a non-empty login id, and valueOf copies
 * all fields from another instance or resets on null. toString lists every field, including the
 * loginpwd and secretkey values, and clone makes a shallow copy.
 */
package com.rennenex.ngj.dbdata;

/**
 * 用户信息。
 */
public class DBdataUser implements Cloneable{
	
	public long _id;                //主键
	public long userid;             //用户ID
	public String loginid;          //登录帐号
	public String loginpwd;         //登录密码
	public int logintype;            //登录标识
	public String uid;
	public String sid;
	public String secretkey;
	public String username;             //用户名称
	public int islogout;            //是否登出
	public int defflag;                 //默认标志
	public long lastlogintime;          //最后登录时间
	public long lastlogouttime;         //最后登出时间
	public long createtime;            //创建时间
	
	/**
	 * 构造函数。
	 */
	public DBdataUser() {
		init();
	}

	/**
	 * 检查参数是否完整。
	 * 
	 * @return true：参数符合要求，否则false。
	 * 
	 */
	public boolean checkData() {

		// The null check runs before length(), so a null loginid returns false instead of
		// throwing; for example _id 5 with loginid "" fails, and _id 5 with loginid "a" passes.
		if (_id <= 0 || loginid == null || loginid.length() == 0)
			return false;
		else
			return true;
	}

	/**
	 * 初始化。
	 */
	public void init() {

		_id =  0;
		userid =  0;
		loginid =  "";
		loginpwd =  "";
		logintype =  0;
		uid =  "";
		sid =  "";
		secretkey =  "";
		username =  "";
		islogout =  0;
		defflag =  0;
		lastlogintime =  0;
		lastlogouttime =  0;
		createtime =  0;
	}
	
	/**
	 * 数据赋值。
	 * 
	 * @param _from
	 *            要copy的数据源。
	 */
	public void valueOf(DBdataUser _from) {
		// A null source resets through init, leaving empty strings and zeros rather than the
		// previous account's values.
		if (_from == null) {
			init();
		} else {
			_id = _from._id;
			userid = _from.userid;
			loginid = _from.loginid;
			loginpwd = _from.loginpwd;
			logintype = _from.logintype;
			uid = _from.uid;
			sid = _from.sid;
			secretkey = _from.secretkey;
			username = _from.username;
			islogout = _from.islogout;
			defflag = _from.defflag;
			lastlogintime = _from.lastlogintime;
			lastlogouttime = _from.lastlogouttime;
			createtime = _from.createtime;
		}
	}
	
	/**
	 * 重载toString，用来格式化数据返回显示。
	 * 
	 * @return 格式化后的字符串对象。
	 */
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{DBdataUser} ");
		strBuff.append("| _id:").append(_id);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| loginid:").append(loginid);
		strBuff.append("| loginpwd:").append(loginpwd);
		strBuff.append("| logintype:").append(logintype);
		strBuff.append("| uid:").append(uid);
		strBuff.append("| sid:").append(sid);
		strBuff.append("| secretkey:").append(secretkey);
		strBuff.append("| username:").append(username);
		strBuff.append("| islogout:").append(islogout);
		strBuff.append("| defflag:").append(defflag);
		strBuff.append("| lastlogintime:").append(lastlogintime);
		strBuff.append("| lastlogouttime:").append(lastlogouttime);
		strBuff.append("| createtime:").append(createtime);
		return strBuff.toString();
	}
	
	
	/**
	 * 重写clone方法。
	 * 
	 * @return 浅克隆值。
	 */
	public Object clone() {
		DBdataUser obj = null;

		// The class implements Cloneable, so Object.clone succeeds and the null fallback after the
		// catch is not reached in practice.
		try {
			// Object 中的clone()识别出你要复制的是哪一个对象。
			obj = (DBdataUser) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
