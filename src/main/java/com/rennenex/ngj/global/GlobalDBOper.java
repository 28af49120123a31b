package com.rennenex.ngj.global;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.rennenex.ngj.dbdata.DBdataSetting;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.ngj.provider.DBProviderMetaData.SettingMetaData;
import com.rennenex.ngj.provider.DBProviderMetaData.UserMetaData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Reads and writes the user and setting tables through DBProvider. Bridges the objects to the
 * tables: userid long <-> text column, DBdataUser.createtime <-> cratetime, the setting's city
 * id and name <-> one "id|name" column each, updatetime "yyyy-MM-dd HH:mm:ss" <-> epoch ms.
 */
public class GlobalDBOper {
	private static final String[] USER_COLUMNS = {UserMetaData._ID, UserMetaData.USERID, UserMetaData.LOGINID,
			UserMetaData.LOGINPWD, UserMetaData.LOGINTYPE, UserMetaData.UID, UserMetaData.SID, UserMetaData.SECRETKEY,
			UserMetaData.USERNAME, UserMetaData.ISLOGOUT, UserMetaData.DEFFLAG, UserMetaData.LASTLOGINTIME,
			UserMetaData.LASTLOGOUTTIME, UserMetaData.CRATETIME};
	private static final String[] SETTING_COLUMNS = {SettingMetaData._ID, SettingMetaData.USERID, SettingMetaData.AUTOLOGIN,
			SettingMetaData.REMPWD, SettingMetaData.RECVPUSHMSG1, SettingMetaData.RECVPUSHMSG2, SettingMetaData.RECVPUSHMSG3,
			SettingMetaData.CURRCITY, SettingMetaData.WEATHERCITY, SettingMetaData.UPDATETIME};
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Fills _user from the default user's row (defflag 1, newest first); returns its _id, 0 if none. */
	public static long getDefUserInfo(ContentResolver _cr, DBdataUser _user) {
		Cursor cur = _cr.query(UserMetaData.CONTENT_URI, USER_COLUMNS, UserMetaData.DEFFLAG + "=?", new String[]{"1"}, null);
		try {
			if (!cur.moveToFirst()) {
				return 0;
			}
			_user._id = cur.getLong(0);
			_user.userid = cur.getLong(1);
			_user.loginid = cur.getString(2);
			_user.loginpwd = cur.getString(3);
			_user.logintype = cur.getInt(4);
			_user.uid = cur.getString(5);
			_user.sid = cur.getString(6);
			_user.secretkey = cur.getString(7);
			_user.username = cur.getString(8);
			_user.islogout = cur.getInt(9);
			_user.defflag = cur.getInt(10);
			_user.lastlogintime = cur.getLong(11);
			_user.lastlogouttime = cur.getLong(12);
			_user.createtime = cur.getLong(13);
			return _user._id;
		} finally {
			cur.close();
		}
	}

	/**
	 * Updates the row of _user.loginid, or inserts one. A default user (defflag 1) takes the flag
	 * from every other row. Returns the row id.
	 */
	public static long setUserInfo(ContentResolver _cr, DBdataUser _user) {
		ContentValues values = new ContentValues();
		values.put(UserMetaData.USERID, Long.toString(_user.userid));
		values.put(UserMetaData.LOGINID, _user.loginid);
		values.put(UserMetaData.LOGINPWD, _user.loginpwd);
		values.put(UserMetaData.LOGINTYPE, _user.logintype);
		values.put(UserMetaData.UID, _user.uid);
		values.put(UserMetaData.SID, _user.sid);
		values.put(UserMetaData.SECRETKEY, _user.secretkey);
		values.put(UserMetaData.USERNAME, _user.username);
		values.put(UserMetaData.ISLOGOUT, _user.islogout);
		values.put(UserMetaData.DEFFLAG, _user.defflag);
		values.put(UserMetaData.LASTLOGINTIME, _user.lastlogintime);
		values.put(UserMetaData.LASTLOGOUTTIME, _user.lastlogouttime);
		values.put(UserMetaData.CRATETIME, _user.createtime);

		if (_user.defflag == 1) {
			ContentValues clear = new ContentValues();
			clear.put(UserMetaData.DEFFLAG, 0);
			_cr.update(UserMetaData.CONTENT_URI, clear, UserMetaData.LOGINID + "!=?", new String[]{_user.loginid});
		}
		return upsert(_cr, UserMetaData.CONTENT_URI, values, UserMetaData.LOGINID, _user.loginid);
	}

	/** Fills _setting from the row of _userid; returns its _id, 0 if none. */
	public static long getSettingInfo(ContentResolver _cr, long _userid, DBdataSetting _setting) {
		Cursor cur = _cr.query(SettingMetaData.CONTENT_URI, SETTING_COLUMNS, SettingMetaData.USERID + "=?", new String[]{Long.toString(_userid)}, null);
		try {
			if (!cur.moveToFirst()) {
				return 0;
			}
			_setting._id = cur.getLong(0);
			_setting.userid = cur.getLong(1);
			_setting.autologin = cur.getInt(2);
			_setting.rempwd = cur.getInt(3);
			_setting.recvpushmsg1 = cur.getInt(4);
			_setting.recvpushmsg2 = cur.getInt(5);
			_setting.recvpushmsg3 = cur.getInt(6);
			String[] city = unpack(cur.getString(7));
			_setting.currcity_id = city[0];
			_setting.currcity_name = city[1];
			city = unpack(cur.getString(8));
			_setting.weathercity_id = city[0];
			_setting.weathercity_name = city[1];
			long updatetime = cur.getLong(9);
			_setting.updatetime = updatetime > 0 ? new SimpleDateFormat(DATETIME_FORMAT).format(updatetime) : "";
			return _setting._id;
		} finally {
			cur.close();
		}
	}

	/** Updates the row of _setting.userid, or inserts one. Returns the row id. */
	public static long setSettingInfo(ContentResolver _cr, DBdataSetting _setting) {
		long updatetime = 0;
		if (!TextUtils.isEmpty(_setting.updatetime)) {
			try {
				updatetime = new SimpleDateFormat(DATETIME_FORMAT).parse(_setting.updatetime).getTime();
			} catch (ParseException e) {
				// an unreadable time is stored as 0
			}
		}
		ContentValues values = new ContentValues();
		values.put(SettingMetaData.USERID, Long.toString(_setting.userid));
		values.put(SettingMetaData.AUTOLOGIN, _setting.autologin);
		values.put(SettingMetaData.REMPWD, _setting.rempwd);
		values.put(SettingMetaData.RECVPUSHMSG1, _setting.recvpushmsg1);
		values.put(SettingMetaData.RECVPUSHMSG2, _setting.recvpushmsg2);
		values.put(SettingMetaData.RECVPUSHMSG3, _setting.recvpushmsg3);
		values.put(SettingMetaData.CURRCITY, pack(_setting.currcity_id, _setting.currcity_name));
		values.put(SettingMetaData.WEATHERCITY, pack(_setting.weathercity_id, _setting.weathercity_name));
		values.put(SettingMetaData.UPDATETIME, updatetime);
		return upsert(_cr, SettingMetaData.CONTENT_URI, values, SettingMetaData.USERID, Long.toString(_setting.userid));
	}

	/** Updates the newest row whose _keyColumn equals _key, or inserts _values; returns the row id. */
	private static long upsert(ContentResolver _cr, Uri _uri, ContentValues _values, String _keyColumn, String _key) {
		long id = 0;
		Cursor cur = _cr.query(_uri, new String[]{"_id"}, _keyColumn + "=?", new String[]{_key}, null);
		try {
			if (cur.moveToFirst()) {
				id = cur.getLong(0);
			}
		} finally {
			cur.close();
		}
		if (id > 0) {
			_cr.update(_uri, _values, "_id=?", new String[]{Long.toString(id)});
		} else {
			id = Long.parseLong(_cr.insert(_uri, _values).getLastPathSegment());
		}
		return id;
	}

	private static String pack(String _id, String _name) {
		return (_id == null ? "" : _id) + "|" + (_name == null ? "" : _name);
	}

	/** "id|name" to {id, name}; the id is what comes before the first "|". */
	private static String[] unpack(String _packed) {
		if (_packed == null) {
			return new String[]{"", ""};
		}
		int idx = _packed.indexOf('|');
		return idx < 0 ? new String[]{_packed, ""} : new String[]{_packed.substring(0, idx), _packed.substring(idx + 1)};
	}
}
