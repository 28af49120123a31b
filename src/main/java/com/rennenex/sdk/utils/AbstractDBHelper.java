package com.rennenex.sdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of a database helper: the subclass names the database, its version and its schema; open()
 * builds the SQLiteOpenHelper, which creates the tables on first use and drops and recreates them
 * on a version change.
 */
public abstract class AbstractDBHelper {
	private SQLiteOpenHelper mOpenHelper;

	protected abstract String getTag();

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String[] createDBTables();

	protected abstract String[] dropDBTables();

	public boolean open(Context _context) {
		mOpenHelper = new SQLiteOpenHelper(_context, getDatabaseName(), null, getDatabaseVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				MyLoger.i(getTag(), "create tables of " + getDatabaseName());
				for (String sql : createDBTables()) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				MyLoger.i(getTag(), "upgrade " + getDatabaseName() + " " + oldVersion + " -> " + newVersion);
				for (String sql : dropDBTables()) {
					db.execSQL(sql);
				}
				onCreate(db);
			}
		};
		return true;
	}

	public SQLiteDatabase getWritableDatabase() {
		return mOpenHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return mOpenHelper.getReadableDatabase();
	}
}
