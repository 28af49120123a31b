/*
 * Supplies the database name, version, log tag and table definitions that AbstractDBHelper builds
 * the database from. The values come from DBProviderMetaData, except the cmdcache, imgcache and
 * download statements, which are written inline here.
 */
package com.rennenex.ngj.provider;

import static com.rennenex.ngj.provider.DBProviderMetaData.DATABASE_NAME;
import static com.rennenex.ngj.provider.DBProviderMetaData.DATABASE_TAG;
import static com.rennenex.ngj.provider.DBProviderMetaData.DATABASE_VERSION;

import com.rennenex.ngj.provider.DBProviderMetaData.PushmsgMetaData;
import com.rennenex.ngj.provider.DBProviderMetaData.SettingMetaData;
import com.rennenex.ngj.provider.DBProviderMetaData.UserMetaData;
import com.rennenex.sdk.utils.AbstractDBHelper;

public class DBProviderHelper extends AbstractDBHelper{
	@Override
	protected String getTag() {
		return DATABASE_TAG;
	}
	@Override
	protected String getDatabaseName() {
		return DATABASE_NAME;
	}
	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
	@Override
	protected String[] createDBTables() {
		String[] createDBTables = { UserMetaData.SQL_CREATE_TABLE, SettingMetaData.SQL_CREATE_TABLE,
				"CREATE TABLE cmdcache ( _id integer primary key autoincrement,userid text,type integer,dataid text,partid integer,filename text,vernum integer,cachefilename text,cachetime integer)",
				"CREATE TABLE imgcache ( _id integer primary key autoincrement,userid text,type integer,dataid text,partid integer,filename text,vernum integer,cachefilename text,cachetime integer)",
				"CREATE TABLE download ( _id integer primary key autoincrement,userid text,type integer,dataid text,url text,filename text,showname text,savefilepath text,savefilename text,currsize integer,filesize integer,status integer,statustime integer,gettime integer,note text,dataver text,updatetime integer,createtime integer)",
				PushmsgMetaData.SQL_CREATE_TABLE};
		return createDBTables;
	}
	@Override
	protected String[] dropDBTables() {
		String[] dropDBTables = { "DROP TABLE IF EXISTS " + UserMetaData.TABLE_NAME, "DROP TABLE IF EXISTS " + SettingMetaData.TABLE_NAME,"DROP TABLE IF EXISTS cmdcache"
				,"DROP TABLE IF EXISTS imgcache"
				,"DROP TABLE IF EXISTS download"
				,"DROP TABLE IF EXISTS " + PushmsgMetaData.TABLE_NAME};
		return dropDBTables;
	}
}
