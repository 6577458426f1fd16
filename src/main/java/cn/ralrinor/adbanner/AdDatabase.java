package cn.ralrinor.adbanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AdDatabase {

	private static SQLiteDatabase readDb = null;

	private static SQLiteDatabase writeDb = null;

	private static AdInfoDbHelper helper = null;

	public static void initDatabase(Context context, String dbName) {
	}

}
