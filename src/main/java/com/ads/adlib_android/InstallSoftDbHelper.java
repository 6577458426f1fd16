/*
 * Creates and opens the one-table SQLite store of install records, at schema version 1.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 安装记录库: type 0 downloaded, 1 installed and not yet reported; time is yyyy-MM-dd.
 */
final class InstallSoftDbHelper extends SQLiteOpenHelper {

	InstallSoftDbHelper(Context context) {
		super(context, "installsofts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE installsofts (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkguri TEXT, pkgname TEXT, time TEXT, adid INTEGER, type INTEGER, downloaduri TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored record, reported or not, and creates the table
		// again empty.
		db.execSQL("DROP TABLE IF EXISTS installsofts");
		onCreate(db);
	}
}
