/*
 * Keeps the app's stored settings row. init sets the defaults and the constructor applies them.
 * checkData only tests for a positive key, and valueOf copies every field from another instance or
 * falls back to the defaults on null. toString and clone serve display and shallow copying.
 */
package com.rennenex.ngj.dbdata;

/**
 * 配置设置。
 */
public class DBdataSetting implements Cloneable{
	
	public long _id;                                         //主键   
	public long userid;                                      //用户id 外键(友盟统计ID)
	public int autologin ;                       //自动登录         0 关闭 1 打开
	public int rempwd;                         //记住密码   0 不记住 1 记住
	public int recvpushmsg1 ;                         //接收推送消息设置   0 不接收 1接收
	public int recvpushmsg2 ;                         //接收推送消息设置   0 不接收 1接收
	public int recvpushmsg3 ;                         //接收推送消息设置   0 不接收 1接收
	public String currcity_name;                               //当前城市name
	public String currcity_id;                                 //当前城市id 目前只用来判断当前选中城市
	public String weathercity_name;                        //气象城市名称
	public String weathercity_id;                          //气象城市id
	public String updatetime;                              //更新时间 
	
	
	/**
	 * 构造函数。
	 */
	public DBdataSetting() {
		init();
	}

	/**
	 * 检查参数是否完整。
	 * 
	 * @return true：参数符合要求，否则false。
	 * 
	 */
	public boolean checkData() {

		// Only the key is checked: userid, the city fields and updatetime may be 0, null or empty
		// and checkData still returns true once _id is positive, so _id 3 with userid 0 passes.
		if (_id <= 0)
			return false;
		else
			return true;
	}

	/**
	 * 初始化。
	 */
	public void init() {

		// The four city fields are reset to null, the same as on a new object.
		_id =  0;
		userid =  0;
		autologin =  0;
		rempwd =  0;
		// The three push switches default to 1 (receive) while autologin and rempwd default to 0.
		// A new or reset settings object therefore accepts push messages but does not log in
		// automatically or remember the password.
		recvpushmsg1 =1;
		recvpushmsg2 =1;
		recvpushmsg3 =1;
		currcity_name = null;
		currcity_id = null;
		weathercity_name = null;
		weathercity_id = null;
		updatetime =  "";
	}
	
	/**
	 * 数据赋值。
	 * 
	 * @param _from
	 *            要copy的数据源。
	 */
	public void valueOf(DBdataSetting _from) {
		// Passing null restores the defaults from init, which sets the push switches back to 1
		// rather than keeping the old values.
		if (_from == null) {
			init();
		} else {
			_id = _from._id;
			userid = _from.userid;
			autologin = _from.autologin;
			rempwd = _from.rempwd;
			recvpushmsg1 = _from.recvpushmsg1;
			recvpushmsg2 = _from.recvpushmsg2;
			recvpushmsg3 = _from.recvpushmsg3;
			// City names and ids are copied as references and may be null, which toString prints
			// as the text null.
			currcity_name = _from.currcity_name;
			currcity_id = _from.currcity_id;
			weathercity_name = _from.weathercity_name;
			weathercity_id = _from.weathercity_id;
			updatetime = _from.updatetime;
		}
	}
	
	/**
	 * 重载toString，用来格式化数据返回显示。
	 * 
	 * @return 格式化后的字符串对象。
	 */
	public String toString() {

		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{DBdataSetting} ");
		strBuff.append("| _id:").append(_id);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| autologin:").append(autologin);
		strBuff.append("| rempwd:").append(rempwd);
		strBuff.append("| recvpushmsg1:").append(recvpushmsg1);
		strBuff.append("| recvpushmsg2:").append(recvpushmsg2);
		strBuff.append("| recvpushmsg3:").append(recvpushmsg3);
		strBuff.append("| currcity_name:").append(currcity_name);
		strBuff.append("| currcity_id:").append(currcity_id);
		strBuff.append("| weathercity_name:").append(weathercity_name);
		strBuff.append("| weathercity_id:").append(weathercity_id);
		strBuff.append("| updatetime:").append(updatetime);
		return strBuff.toString();
	}
	
	
	/**
	 * 重写clone方法。
	 * 
	 * @return 浅克隆值。
	 */
	public Object clone() {
		DBdataSetting obj = null;

		try {
			// Object 中的clone()识别出你要复制的是哪一个对象。
			obj = (DBdataSetting) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
