/*
 * Opens the local "adbanner.db" at schema version 1, whose info table holds three counters named
 * r, s and c, each starting at 0. Upgrading drops the table and recreates it, so all counts go
 * back to 0.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AdInfoDbHelper extends SQLiteOpenHelper {

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS info");
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE info (t TEXT, n INTEGER);");
		db.execSQL("insert into info (t,n) values ('r',0);");
		db.execSQL("insert into info (t,n) values ('s',0);");
		db.execSQL("insert into info (t,n) values ('c',0);");

	}

	protected AdInfoDbHelper(Context context) {
		super(context, "adbanner.db", null, 1);
	}

}
