/*
 * Holds one SQLite helper and database for the whole process in static fields. The database is
 * opened at application start, and getWritableDatabase reopens it on demand if it was closed.
 */
package com.TelriLia.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.TelriLia.db.SQLiteHelper;

public class NoNameApplication extends Application {

	private static SQLiteDatabase objSQLiteDatabase;
	private static SQLiteHelper objSQLiteHelper;
	private static Context mContext;

	/**
	 * Relies on mContext, which is set only in onCreate, so a first call before application start
	 * would build the helper without a context.
	 */
	public static SQLiteDatabase getWritableDatabase() {
		if (objSQLiteHelper == null) {
			objSQLiteHelper = new SQLiteHelper(mContext);
		}
		if (objSQLiteDatabase == null || !objSQLiteDatabase.isOpen()) {
			objSQLiteDatabase = objSQLiteHelper.getWritableDatabase();
		}
		return objSQLiteDatabase;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Any helper left in the static field is closed before it is replaced.
		if (objSQLiteHelper != null) {
			objSQLiteHelper.close();
		}
		mContext = getApplicationContext();
		objSQLiteHelper = new SQLiteHelper(getApplicationContext());
		objSQLiteDatabase = objSQLiteHelper.getWritableDatabase();

	}
}
