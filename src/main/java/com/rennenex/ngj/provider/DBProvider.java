/*
 * Serves the app's SQLite tables user, setting, cmdcache, imgcache, download and pushmsg through a
 * content provider under the DBProviderMetaData authority. Each call first matches its URI against
 * sUriMatcher. The match picks the table and whether the URI names the whole table or one row by
 * numeric id, and an unmatched URI throws IllegalArgumentException. insert, update and delete
 * write through the helper opened in onCreate and then notify the content resolver. query
 * registers the request URI on the cursor it returns, so those notifications reach it. onCreate
 * must run before any other call, because every operation takes its database from mDBHelper.
 */
package com.rennenex.ngj.provider;

import static com.rennenex.ngj.provider.DBProviderMetaData.AUTHORITIES;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.rennenex.ngj.provider.DBProviderMetaData.PushmsgMetaData;
import com.rennenex.ngj.provider.DBProviderMetaData.SettingMetaData;
import com.rennenex.ngj.provider.DBProviderMetaData.UserMetaData;

public class DBProvider extends ContentProvider {
	/**
	 * Match codes returned by sUriMatcher: each odd code stands for a whole table and the next
	 * even code for one row of it, whose id is the second path segment.
	 */
	public static final int INCOMING_USER_COLLECTION = 1;
	public static final int INCOMING_USER_SINGLE = 2;
	public static final int INCOMING_SETTING_COLLECTION = 3;
	public static final int INCOMING_SETTING_SINGLE = 4;
	public static final int INCOMING_CMDCACHE_COLLECTION = 5;
	public static final int INCOMING_CMDCACHE_SINGLE = 6;
	public static final int INCOMING_IMGCACHE_COLLECTION = 7;
	public static final int INCOMING_IMGCACHE_SINGLE = 8;
	public static final int INCOMING_TRAVELHELP_COLLECTION = 9;
	public static final int INCOMING_TRAVELHELP_SINGLE = 10;
	public static final int INCOMING_FUELLOG_COLLECTION = 11;
	public static final int INCOMING_FUELLOG_SINGLE = 12;
	public static final int INCOMING_DOWNLOAD_COLLECTION = 13;
	public static final int INCOMING_DOWNLOAD_SINGLE = 14;
	public static final int INCOMING_PUSHMSG_COLLECTION = 15;
	public static final int INCOMING_PUSHMSG_SINGLE = 16;

	/**
	 * Shared by all instances and filled once when the class loads. A "#" pattern matches only a
	 * segment of digits, so .../user/42 gives INCOMING_USER_SINGLE while .../user/abc gives
	 * NO_MATCH, which every method below rejects in its default case.
	 */
	public static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITIES, "user", INCOMING_USER_COLLECTION);
		sUriMatcher.addURI(AUTHORITIES, "user/#", INCOMING_USER_SINGLE);
		sUriMatcher.addURI(AUTHORITIES, "setting", INCOMING_SETTING_COLLECTION);
		sUriMatcher.addURI(AUTHORITIES, "setting/#", INCOMING_SETTING_SINGLE);
		sUriMatcher.addURI(AUTHORITIES, "cmdcache",INCOMING_CMDCACHE_COLLECTION);
		sUriMatcher.addURI(AUTHORITIES, "cmdcache/#",INCOMING_CMDCACHE_SINGLE);
		sUriMatcher.addURI(AUTHORITIES, "imgcache",INCOMING_IMGCACHE_COLLECTION);
		sUriMatcher.addURI(AUTHORITIES, "imgcache/#",INCOMING_IMGCACHE_SINGLE);
		sUriMatcher.addURI(AUTHORITIES, "download",INCOMING_DOWNLOAD_COLLECTION);
		sUriMatcher.addURI(AUTHORITIES, "download/#",INCOMING_DOWNLOAD_SINGLE);
		sUriMatcher.addURI(AUTHORITIES, "pushmsg",INCOMING_PUSHMSG_COLLECTION);
		sUriMatcher.addURI(AUTHORITIES, "pushmsg/#",INCOMING_PUSHMSG_SINGLE);
	}

	private DBProviderHelper mDBHelper;

	@Override
	public boolean onCreate() {
		// Opens the helper with the provider's context; every later call gets its SQLiteDatabase
		// from this helper.
		mDBHelper = new DBProviderHelper();
		mDBHelper.open(getContext());
		return mDBHelper != null;
	}

	@Override
	public String getType(Uri uri) {
		String result = "";
		switch (sUriMatcher.match(uri)) {
		case INCOMING_USER_COLLECTION:
			result = UserMetaData.CONTENT_TYPE;
			break;

		case INCOMING_USER_SINGLE:
			result = UserMetaData.CONTENT_ITEM_TYPE;
			break;

		case INCOMING_SETTING_COLLECTION:
			result = SettingMetaData.CONTENT_TYPE;
			break;

		case INCOMING_SETTING_SINGLE:
			result = SettingMetaData.CONTENT_ITEM_TYPE;
			break;
			
		case INCOMING_CMDCACHE_COLLECTION:
			result = "vnd.android.cursor.dir/vnd.gear.cmdcache";
			break;
			
		case INCOMING_CMDCACHE_SINGLE:
			result = "vnd.android.cursor.item/vnd.gear.cmdcache";
			break;
			
		case INCOMING_IMGCACHE_COLLECTION:
			result = "vnd.android.cursor.dir/vnd.gear.imgcache";
			break;
			
		case INCOMING_IMGCACHE_SINGLE:
			result = "vnd.android.cursor.item/vnd.gear.imgcache";
			break;
			
		case INCOMING_DOWNLOAD_COLLECTION:
			result = "vnd.android.cursor.dir/vnd.gear.download";
			break;
			
		case INCOMING_DOWNLOAD_SINGLE:
			result = "vnd.android.cursor.item/vnd.gear.download";
			break;
			
		case INCOMING_PUSHMSG_COLLECTION:
			result = PushmsgMetaData.CONTENT_TYPE;
			break;
			
		case INCOMING_PUSHMSG_SINGLE:
			result = PushmsgMetaData.CONTENT_ITEM_TYPE;
			break;
			
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		long rowId = -1;
		switch (sUriMatcher.match(uri)) {
		case INCOMING_USER_COLLECTION:
			// The second argument names a column that SQLite fills with NULL when initialValues is
			// empty, which lets an empty row be inserted into user or setting; the other tables
			// pass null here.
			rowId = db.insert(UserMetaData.TABLE_NAME, UserMetaData.LOGINID, initialValues);
			break;
			
		case INCOMING_SETTING_COLLECTION:
			rowId = db.insert(SettingMetaData.TABLE_NAME, SettingMetaData.USERID, initialValues);
			break;
			
		case INCOMING_CMDCACHE_COLLECTION:
			rowId = db.insert("cmdcache", null, initialValues);
			break;
			
		case INCOMING_IMGCACHE_COLLECTION:
			rowId = db.insert("imgcache", null, initialValues);
			break;
			
		case INCOMING_DOWNLOAD_COLLECTION:
			rowId = db.insert("download", null, initialValues);
			break;
			
		case INCOMING_PUSHMSG_COLLECTION:
			rowId = db.insert(PushmsgMetaData.TABLE_NAME, null, initialValues);
			break;
			
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		// db.insert reports failure as -1, and autoincrement ids start at 1, so any value of 0 or
		// less means no row was written.
		if (rowId <= 0) {
			// 插入失败
			throw new SQLException("Failed to insert row into " + uri);
		}
		// Appends the new id to the collection URI, so .../pushmsg with rowId 12 becomes
		// .../pushmsg/12, a form that getType and the single-row cases below accept.
		Uri retUri = ContentUris.withAppendedId(uri, rowId);
		// Notifies the new row's URI rather than the collection URI, so an observer of the
		// collection hears it only if it listens for descendants.
		getContext().getContentResolver().notifyChange(retUri, null);
		return retUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case INCOMING_USER_COLLECTION:
			count = db.delete(UserMetaData.TABLE_NAME, where, whereArgs);
			break;

		case INCOMING_USER_SINGLE:
			// Index 1 is the segment after the table name, and the matcher has already checked
			// that it is all digits.
			String accountid = uri.getPathSegments().get(1);
			count = db.delete(UserMetaData.TABLE_NAME, UserMetaData._ID
					+ "=" + accountid
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
			
		case INCOMING_SETTING_COLLECTION:
			count = db.delete(SettingMetaData.TABLE_NAME, where, whereArgs);
			break;
			
		case INCOMING_SETTING_SINGLE:
			// Reuses the accountid declared in the user case, since all cases of one switch share
			// a single scope.
			accountid = uri.getPathSegments().get(1);
			count = db.delete(SettingMetaData.TABLE_NAME, SettingMetaData._ID
					+ "=" + accountid
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
			
		case INCOMING_CMDCACHE_COLLECTION:
			count = db.delete("cmdcache", where, whereArgs);
			break;
			
		case INCOMING_CMDCACHE_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.delete("cmdcache", "_id"
					+ "=" + accountid
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
			
		case INCOMING_IMGCACHE_COLLECTION:
			count = db.delete("imgcache", where, whereArgs);
			break;
			
		case INCOMING_IMGCACHE_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.delete("imgcache", "_id"
					+ "=" + accountid
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
			
		case INCOMING_DOWNLOAD_COLLECTION:
			count = db.delete("download", where, whereArgs);
			break;
			
		case INCOMING_DOWNLOAD_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.delete("download", "_id"
					+ "=" + accountid
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
			
		case INCOMING_PUSHMSG_COLLECTION:
			count = db.delete(PushmsgMetaData.TABLE_NAME, where, whereArgs);
			break;
			
		case INCOMING_PUSHMSG_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.delete(PushmsgMetaData.TABLE_NAME, PushmsgMetaData._ID
					+ "=" + accountid
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		// Notifies the URI as given even when count is 0, so observers also refresh after a delete
		// that matched no row.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case INCOMING_USER_COLLECTION:
			count = db.update(UserMetaData.TABLE_NAME, values, where, whereArgs);
			break;

		case INCOMING_USER_SINGLE:
			String accountid = uri.getPathSegments().get(1);
			count = db.update(UserMetaData.TABLE_NAME, values,
					UserMetaData._ID + "="
							+ accountid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
			
		case INCOMING_SETTING_COLLECTION:
			count = db.update(SettingMetaData.TABLE_NAME, values, where, whereArgs);
			break;

		case INCOMING_SETTING_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.update(SettingMetaData.TABLE_NAME, values,
					SettingMetaData._ID + "="
							+ accountid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
			
		case INCOMING_CMDCACHE_COLLECTION:
			count = db.update("cmdcache", values, where, whereArgs);
			break;

		case INCOMING_CMDCACHE_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.update("cmdcache", values,
					"_id" + "="
							+ accountid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
			
		case INCOMING_IMGCACHE_COLLECTION:
			count = db.update("imgcache", values, where, whereArgs);
			break;

		case INCOMING_IMGCACHE_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.update("imgcache", values,
					"_id" + "="
							+ accountid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
			
		case INCOMING_DOWNLOAD_COLLECTION:
			count = db.update("download", values, where, whereArgs);
			break;

		case INCOMING_DOWNLOAD_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.update("download", values,
					"_id" + "="
							+ accountid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
			
		case INCOMING_PUSHMSG_COLLECTION:
			count = db.update(PushmsgMetaData.TABLE_NAME, values, where, whereArgs);
			break;

		case INCOMING_PUSHMSG_SINGLE:
			accountid = uri.getPathSegments().get(1);
			count = db.update(PushmsgMetaData.TABLE_NAME, values,
					PushmsgMetaData._ID + "="
							+ accountid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ")" : ""), whereArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		// As in delete, the notification is sent whatever count is.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = sortOrder;
		String accountid;
		switch (sUriMatcher.match(uri)) {
		case INCOMING_USER_COLLECTION:
			qb.setTables(UserMetaData.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				// 默认排序
				orderBy = UserMetaData.DEFAULT_SORT_ORDER;
			}
			break;

		case INCOMING_USER_SINGLE:
			accountid = uri.getPathSegments().get(1);
			qb.setTables(UserMetaData.TABLE_NAME);
			// The builder joins appendWhere text to the caller's selection with AND: .../user/5
			// with selection "islogout=0" runs WHERE (_id=5) AND (islogout=0).
			qb.appendWhere(UserMetaData._ID + "=" + accountid);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = UserMetaData.DEFAULT_SORT_ORDER;
			}                                                                     
			break;					
			
		case INCOMING_SETTING_COLLECTION:
			qb.setTables(SettingMetaData.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				// 默认排序
				orderBy = SettingMetaData.DEFAULT_SORT_ORDER;
			}
			break;

		case INCOMING_SETTING_SINGLE:
			accountid = uri.getPathSegments().get(1);
			qb.setTables(SettingMetaData.TABLE_NAME);
			qb.appendWhere(SettingMetaData._ID + "=" + accountid);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = SettingMetaData.DEFAULT_SORT_ORDER;
			}                                                                     
			break;		
			
		case INCOMING_CMDCACHE_COLLECTION:
			qb.setTables("cmdcache");
			if (TextUtils.isEmpty(sortOrder)) {
				// 默认排序
				orderBy = "_id DESC";
			}
			break;

		case INCOMING_CMDCACHE_SINGLE:
			accountid = uri.getPathSegments().get(1);
			qb.setTables("cmdcache");
			qb.appendWhere("_id" + "=" + accountid);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id DESC";
			}                                                                     
			break;		
			
		case INCOMING_IMGCACHE_COLLECTION:
			qb.setTables("imgcache");
			if (TextUtils.isEmpty(sortOrder)) {
				// 默认排序
				orderBy = "_id DESC";
			}
			break;

		case INCOMING_IMGCACHE_SINGLE:
			accountid = uri.getPathSegments().get(1);
			qb.setTables("imgcache");
			qb.appendWhere("_id" + "=" + accountid);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id DESC";
			}                                                                     
			break;	
			
		case INCOMING_DOWNLOAD_COLLECTION:
			qb.setTables("download");
			if (TextUtils.isEmpty(sortOrder)) {
				// 默认排序
				orderBy = "_id DESC";
			}
			break;

		case INCOMING_DOWNLOAD_SINGLE:
			accountid = uri.getPathSegments().get(1);
			qb.setTables("download");
			qb.appendWhere("_id" + "=" + accountid);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_id DESC";
			}                                                                     
			break;	
			
			
		case INCOMING_PUSHMSG_COLLECTION:
			qb.setTables(PushmsgMetaData.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				// 默认排序
				orderBy = PushmsgMetaData.DEFAULT_SORT_ORDER;
			}
			break;

		case INCOMING_PUSHMSG_SINGLE:
			accountid = uri.getPathSegments().get(1);
			qb.setTables(PushmsgMetaData.TABLE_NAME);
			qb.appendWhere(PushmsgMetaData._ID + "=" + accountid);
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = PushmsgMetaData.DEFAULT_SORT_ORDER;
			}                                                                     
			break;	
			
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		// Requested only after the switch, so an unmatched URI throws before this database handle
		// is fetched.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// groupBy and having are null, so each matching row comes back ungrouped.
		Cursor cur = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Watches the request URI, so this cursor learns of the notifications that insert, update
		// and delete send for it.
		cur.setNotificationUri(getContext().getContentResolver(), uri);
		return cur;
	}

}
