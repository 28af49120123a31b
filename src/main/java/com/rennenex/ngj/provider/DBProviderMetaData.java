/*
 * Holds the provider authority, database file name, version and log tag. It also holds one nested
 * class each for user, setting and pushmsg, giving that table's URI, MIME types, default sort,
 * column names and CREATE statement. DBProvider picks tables and types from these constants, and
 * DBProviderHelper passes the CREATE statements to its base class. A column renamed here therefore
 * changes both the schema and every caller that uses the constant.
 */
package com.rennenex.ngj.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/***
 * 数据库定义类
 */
public class DBProviderMetaData {
	/**
	 * DBProvider's matcher and each CONTENT_URI below read this one constant, so the two cannot
	 * disagree.
	 */
	public static final String AUTHORITIES = "com.rennenex.ngj.DBProvider";
	public static final String DATABASE_NAME = "ngj.db";
	public static final String DATABASE_TAG = "DBProvider";
	/**
	 * Handed to the base helper through getDatabaseVersion.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * 用户信息表
	 */
	public static final class UserMetaData implements BaseColumns {
		public static final String TABLE_NAME = "user";
		public static final Uri CONTENT_URI = Uri
				.parse("content://"+AUTHORITIES+"/user");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ngj.user";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ngj.user";
				
		/**
		 * Evaluates to _id DESC; DBProvider's query uses it whenever the caller passes no sort
		 * order.
		 */
		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID+" DESC";
		
		/**
		 * 系统内置ID
		 */
		public static final String USERID = "userid";
		
		/**
		 * 登录ID
		 */
		public static final String LOGINID = "loginid";

		/**
		 * 登录密码
		 */
		public static final String LOGINPWD = "loginpwd";

		/**
		 * 登录身份
		 */
		public static final String LOGINTYPE = "logintype";

		/**
		 * 用户ID
		 */
		public static final String UID = "uid";

		/**
		 * 用户SID
		 */
		public static final String SID = "sid";

		/**
		 * 秘钥
		 */
		public static final String SECRETKEY = "secretkey";

		/**
		 * 用户昵称
		 */
		public static final String USERNAME = "username";

		/**
		 * 是否注销
		 */
		public static final String ISLOGOUT = "islogout";
		
		/**
		 * 是否默认
		 */
		public static final String DEFFLAG = "defflag";
		
		/**
		 * 上次登录时间
		 */
		public static final String LASTLOGINTIME = "lastlogintime";
		
		/**
		 * 上次退出登录时间 
		 */
		public static final String LASTLOGOUTTIME = "lastlogouttime";
		
		/**
		 * 创建时间
		 */
		public static final String CRATETIME = "cratetime";
		
		/**
		 * Built from the constants above, so the schema's column names match those callers use.
		 * _id comes from BaseColumns as the autoincrement key, and every time column is an
		 * integer.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME + " ( " + UserMetaData._ID
				+ " integer primary key autoincrement," + USERID + " text," + LOGINID
				+ " text," + LOGINPWD + " text," + LOGINTYPE + " integer," + UID + " text,"
				+ SID + " text," + SECRETKEY + " text," + USERNAME + " text," + ISLOGOUT + " integer,"
				+ DEFFLAG + " integer," + LASTLOGINTIME + " integer," + LASTLOGOUTTIME + " integer," + CRATETIME + " integer)";
	}
	
	/**
	 * 用户设置表
	 */
	public static final class SettingMetaData implements BaseColumns {
		public static final String TABLE_NAME = "setting";
		public static final Uri CONTENT_URI = Uri
				.parse("content://"+AUTHORITIES+"/setting");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ngj.setting";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ngj.setting";
				
		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID+" DESC";
		
		/**
		 * 系统内置ID
		 */
		public static final String USERID = "userid";
		
		/**
		 * 是否自动登录
		 */
		public static final String AUTOLOGIN = "autologin";
		
		/**
		 * 是否保存密码
		 */
		public static final String REMPWD = "rempwd";
		
		/**
		 * 是否接受推送消息（第一类）
		 */
		public static final String RECVPUSHMSG1 = "recvpushmsg1";
		
		/**
		 * 是否接受推送消息（第二类）
		 */
		public static final String RECVPUSHMSG2 = "recvpushmsg2";
		
		/**
		 * 是否接受推送消息（第三类）
		 */
		public static final String RECVPUSHMSG3 = "recvpushmsg3";
		
		/**
		 * 当前城市
		 */
		public static final String CURRCITY = "currcity";
		
		/**
		 * 天气所用城市
		 */
		public static final String WEATHERCITY = "weathercity";
		
		/**
		 * 更新信息时间
		 */
		public static final String UPDATETIME = "updatetime";
		
		/**
		 * Follows the same pattern as the user statement: the flag columns are integers, and the
		 * two city columns and userid are text.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME + " ( " + SettingMetaData._ID
				+ " integer primary key autoincrement," + USERID + " text," + AUTOLOGIN + " integer,"
				+ REMPWD + " integer," + RECVPUSHMSG1 + " integer," + RECVPUSHMSG2 + " integer,"
				+ RECVPUSHMSG3 + " integer," + CURRCITY + " text," + WEATHERCITY + " text," + UPDATETIME + " integer)";
	}

	/**
	 * 消息推送表
	 */
	public static final class PushmsgMetaData implements BaseColumns {
		public static final String TABLE_NAME = "pushmsg";
		public static final Uri CONTENT_URI = Uri
				.parse("content://"+AUTHORITIES+"/pushmsg");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ngj.pushmsg";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ngj.pushmsg";
		public static final String DEFAULT_SORT_ORDER = BaseColumns._ID
				+ " DESC";

		public static final String USERID = "userid";
		
		public static final String READFLAG = "readflag";
		
		/**
		 * recvtime, like pushtime, is created as a text column, unlike the integer time columns of
		 * user and setting, so ordering by it compares strings.
		 */
		public static final String RECVTIME = "recvtime";

		public static final String MSGID = "msgid";
		
		public static final String CID = "cid";
		
		public static final String DID = "did";

		public static final String TYPE = "type";

		public static final String ALERT = "alert";

		public static final String PUSHTIME = "pushtime";
		
		/**
		 * The only record of these columns' types: msgid, cid, did, type and readflag are
		 * integers, while userid, alert and both time columns are text.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE "
				+ TABLE_NAME + " ( " + PushmsgMetaData._ID
				+ " integer primary key autoincrement," + USERID + " text," + READFLAG + " integer,"+ RECVTIME + " text,"
				+ MSGID + " integer," + CID + " integer," + DID + " integer," + TYPE + " integer," + ALERT + " text,"
				+ PUSHTIME + " text)";
	}
}
