/*
 * Reads and writes cache rows through a ContentResolver, for either of the two cache tables in
 * DBCacheMetaData. Each public method maps an integer cache type to a content URI and, when the
 * type is known, passes the work to a private overload that runs the query, insert, update or
 * delete. An unknown type yields -2 and the resolver is not called. Rows travel as DBdataCache
 * objects, keyed by userid, dataid and partid.
 */
package com.rennenex.sdk.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class DBCacheOper {
    /**
     * Maps a cache type to its table URI; any value other than 0 or 1 gives null, which the public
     * methods turn into -2.
     */
    public static Uri getCacheContentUri(int _cacheType) {
        Uri contentUri = null;

        // 0: command cache, 1: image cache
        switch (_cacheType) {
            case 0: {
                contentUri = DBCacheMetaData.CmdCacheMetaData.CONTENT_URI;
            }
            break;
            case 1: {
                contentUri = DBCacheMetaData.ImgCacheMetaData.CONTENT_URI;
            }
            break;
        }

        return contentUri;
    }

    /**
     * Returns -2 for an unknown type; otherwise returns the private overload's result: -1 on null
     * arguments, 0 when no row matches, or the matched row's _id after filling _dbdataCache.
     */
    public static long getCacheInfo(ContentResolver _contentResolver, int _cacheType, String _userid, String _dataid, int _partid, DBdataCache _dbdataCache) {
        long ret = -2;
        Uri contentUri = getCacheContentUri(_cacheType);

        if (contentUri != null) {
            ret = getCacheInfo(_contentResolver,contentUri, _userid, _dataid, _partid, _dbdataCache);
        }

        return ret;
    }

    /**
     * Returns the resolver's count of deleted rows, or -2 for an unknown type.
     */
    public static int clartCache(ContentResolver _contentResolver, int _cacheType, String _userid) {
        int ret = -2;
        Uri contentUri = getCacheContentUri(_cacheType);

        if (contentUri != null) {
            ret = clartCache(_contentResolver, contentUri, _userid);
        }

        return ret;
    }

    public static int deleteCache(ContentResolver _contentResolver, int _cacheType, long _id) {
        int ret = -2;
        Uri contentUri = getCacheContentUri(_cacheType);

        if (contentUri != null) {
            ret = deleteCache(_contentResolver, contentUri, _id);
        }

        return ret;
    }

    /**
     * Returns the stored row's _id, 0 if the insert returned no URI, -1 on null input, or -2 for
     * an unknown type.
     */
    public static long setCacheInfo(ContentResolver _contentResolver, int _cacheType, DBdataCache _dbdataCache) {
        long ret = -2;

        Uri contentUri = getCacheContentUri(_cacheType);

        if (contentUri != null) {
            ret = setCacheInfo(_contentResolver, contentUri, _dbdataCache);
        }

        return ret;
    }

    public static int getCacheList(ContentResolver _contentResolver, int _cacheType, ArrayList<DBdataCache> _listDBdataCache) {
        int ret = -2;

        Uri contentUri = getCacheContentUri(_cacheType);

        if (contentUri != null) {
            ret = getCacheList(_contentResolver, contentUri, _listDBdataCache);
        }

        return ret;
    }


    /**
     * Only the first matching row is copied. Cursor indexes 0 to 8 follow the order of the columns
     * array. partid is bound as text, for example part 3 is passed as "3".
     */
    private static long getCacheInfo(ContentResolver _contentResolver
            , Uri _contentUri
            , String _userid, String _dataid, int _partid
            , DBdataCache _dbdataCache) {
        long ret = 0;

        if (_userid == null || _dataid == null || _dbdataCache == null || _contentResolver == null) {
            return -1;
        }

        String[] columns = new String[]{DBCacheMetaData.CacheMetaData._ID, DBCacheMetaData.CacheMetaData.USERID, DBCacheMetaData.CacheMetaData.TYPE, DBCacheMetaData.CacheMetaData.DATAID, DBCacheMetaData.CacheMetaData.PARTID, DBCacheMetaData.CacheMetaData.FILENAME, DBCacheMetaData.CacheMetaData.VERNUM, DBCacheMetaData.CacheMetaData.CACHEFILENAME, DBCacheMetaData.CacheMetaData.CACHETIME};

        Cursor cur = _contentResolver.query(_contentUri, columns, DBCacheMetaData.CacheMetaData.USERID + "=? AND " + DBCacheMetaData.CacheMetaData.DATAID + "=? AND " + DBCacheMetaData.CacheMetaData.PARTID + "=?", new String[]{_userid, _dataid, Integer.toString(_partid)}, null);

        if (cur.moveToNext()) {
            _dbdataCache._id = cur.getLong(0);
            _dbdataCache.userid = cur.getString(1);
            _dbdataCache.type = cur.getInt(2);
            _dbdataCache.dataid = cur.getString(3);
            _dbdataCache.partid = cur.getInt(4);
            _dbdataCache.filename = cur.getString(5);
            _dbdataCache.vernum = cur.getLong(6);
            _dbdataCache.cachefilename = cur.getString(7);
            _dbdataCache.cachetime = cur.getLong(8);
            ret = _dbdataCache._id;
        }

        cur.close();

        return ret;
    }

    /**
     * Deletes the rows for the given userid and also every row stored with an empty userid.
     */
    private static int clartCache(ContentResolver _contentResolver, Uri _contentUri, String _userid) {
        return _contentResolver.delete(_contentUri, DBCacheMetaData.CacheMetaData.USERID + "=? OR " + DBCacheMetaData.CacheMetaData.USERID + "=''", new String[]{_userid});
    }

    private static int deleteCache(ContentResolver _contentResolver, Uri _contentUri, long _id) {
        return _contentResolver.delete(_contentUri, DBCacheMetaData.CacheMetaData._ID + "=?", new String[]{Long.toString(_id)});
    }

    private static long setCacheInfo(ContentResolver _contentResolver, Uri _contentUri, DBdataCache _dbdataCache) {
        long ret = 0;

        if (_dbdataCache == null || _dbdataCache.userid == null || _dbdataCache.dataid == null || _contentResolver == null) {
            return -1;
        }

        // Saving the first part drops all other parts of the same data
        if (_dbdataCache.partid == 1) {
            _contentResolver.delete(_contentUri, DBCacheMetaData.CacheMetaData.USERID + "=? AND " + DBCacheMetaData.CacheMetaData.DATAID + "=? AND " + DBCacheMetaData.CacheMetaData.PARTID + "!=1", new String[]{_dbdataCache.userid, _dbdataCache.dataid});
        }

        ContentValues values = new ContentValues();
        values.put(DBCacheMetaData.CacheMetaData.USERID, _dbdataCache.userid);
        values.put(DBCacheMetaData.CacheMetaData.TYPE, _dbdataCache.type);
        values.put(DBCacheMetaData.CacheMetaData.DATAID, _dbdataCache.dataid);
        values.put(DBCacheMetaData.CacheMetaData.PARTID, _dbdataCache.partid);
        values.put(DBCacheMetaData.CacheMetaData.FILENAME, _dbdataCache.filename);
        values.put(DBCacheMetaData.CacheMetaData.VERNUM, _dbdataCache.vernum);
        values.put(DBCacheMetaData.CacheMetaData.CACHEFILENAME, _dbdataCache.cachefilename);
        values.put(DBCacheMetaData.CacheMetaData.CACHETIME, _dbdataCache.cachetime);

        DBdataCache tmpdbdataCache = new DBdataCache();
        // Looks up the same userid, dataid and partid first, so this method keeps one row per key:
        // a match is updated in place and keeps its _id, and otherwise a new row is inserted.
        if (getCacheInfo(_contentResolver, _contentUri, _dbdataCache.userid, _dbdataCache.dataid, _dbdataCache.partid, tmpdbdataCache) > 0) {
            _contentResolver.update(_contentUri, values, DBCacheMetaData.CacheMetaData._ID + "=?", new String[]{Long.toString(tmpdbdataCache._id)});
            ret = tmpdbdataCache._id;
        } else {
            Uri retUri = _contentResolver.insert(_contentUri, values);

            if (retUri != null) {
                // Takes the second path segment of the returned URI as the new id; for example
                // segments [cmdcache, 12] give 12. A segment that is not a number throws
                // NumberFormatException.
                ret = Long.valueOf((String)retUri.getPathSegments().get(1));
            }
        }

        return ret;
    }

    /**
     * Empties the caller's list first, then appends one DBdataCache per row in provider order,
     * since no sort order is passed. Returns the count, so 0 means an empty table, and -1 for a
     * null list or resolver.
     */
    private static int getCacheList(ContentResolver _contentResolver, Uri _contentUri, ArrayList<DBdataCache> _listDBdataCache) {
        int ret = 0;

        if (_listDBdataCache == null || _contentResolver == null) {
            return -1;
        }

        _listDBdataCache.clear();

        String[] columns = new String[]{DBCacheMetaData.CacheMetaData._ID, DBCacheMetaData.CacheMetaData.USERID, DBCacheMetaData.CacheMetaData.TYPE, DBCacheMetaData.CacheMetaData.DATAID, DBCacheMetaData.CacheMetaData.PARTID, DBCacheMetaData.CacheMetaData.FILENAME, DBCacheMetaData.CacheMetaData.VERNUM, DBCacheMetaData.CacheMetaData.CACHEFILENAME, DBCacheMetaData.CacheMetaData.CACHETIME};

        Cursor cur = _contentResolver.query(_contentUri, columns, null, null, null);

        while (cur.moveToNext()) {
            DBdataCache item = new DBdataCache();
            item._id = cur.getLong(0);
            item.userid = cur.getString(1);
            item.type = cur.getInt(2);
            item.dataid = cur.getString(3);
            item.partid = cur.getInt(4);
            item.filename = cur.getString(5);
            item.vernum = cur.getLong(6);
            item.cachefilename = cur.getString(7);
            item.cachetime = cur.getLong(8);

            _listDBdataCache.add(item);

            ++ret;
        }

        cur.close();

        return ret;
    }

}
