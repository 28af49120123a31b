/*
 * Defines constants for the two cache tables served through the AUTHORITIES content provider. For
 * each table it gives the name, content URI, MIME types, default order and CREATE TABLE statement,
 * and CacheMetaData holds the column names both tables share. Both tables have the same nine
 * columns, so DBCacheOper builds one projection from CacheMetaData and runs it against either URI.
 */
package com.rennenex.sdk.cache;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBCacheMetaData {
    public static final String AUTHORITIES = "com.rennenex.ngj.DBProvider";

    /**
     * Image cache table; DBCacheOper selects its CONTENT_URI for cache type 1.
     */
    public static final class ImgCacheMetaData  implements BaseColumns {

        public static final String TABLE_NAME = "imgcache";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gear.imgcache";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gear.imgcache";

        /**
         * Newest rows come first, since _id is autoincremented.
         */
        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                    + " _id integer primary key autoincrement,"
                                                    + "userid text,"
                                                    + "type integer,"
                                                    + "dataid text,"
                                                    + "partid integer,"
                                                    + "filename text,"
                                                    + "vernum integer,"
                                                    + "cachefilename text,"
                                                    + "cachetime integer)";
    }

    /**
     * Command cache table, which DBCacheOper selects for cache type 0; its columns match the image
     * table.
     */
    public static final class CmdCacheMetaData{
        public static final String TABLE_NAME = "cmdcache";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.gear.cmdcache";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.gear.cmdcache";

        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        /**
         * These column names must match the CacheMetaData constants, because DBCacheOper uses
         * those constants in its queries, selections and inserts.
         */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + " _id integer primary key autoincrement,"
                + "userid text,"
                + "type integer,"
                + "dataid text,"
                + "partid integer,"
                + "filename text,"
                + "vernum integer,"
                + "cachefilename text,"
                + "cachetime integer)";
    }

    /**
     * Column names for both tables; _ID comes from BaseColumns.
     */
    public static final class CacheMetaData implements BaseColumns {

        public static final String USERID = "userid";

        public static final String TYPE = "type";

        public static final String DATAID = "dataid";

        public static final String PARTID = "partid";

        public static final String FILENAME = "filename";

        public static final String VERNUM = "vernum";

        public static final String CACHEFILENAME = "cachefilename";

        public static final String CACHETIME = "cachetime";
    }


}
