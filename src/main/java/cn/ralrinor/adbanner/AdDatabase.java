/*
 * Bumps one of the named counters in the local info table, creating the shared database helper on
 * first use from the application context.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AdDatabase {

	private static SQLiteDatabase readDb = null;

	private static SQLiteDatabase writeDb = null;

	private static AdInfoDbHelper helper = null;

	// info 表中 t = counter 的计数加 1
	public static void incrementCounter(Context context, String counter) {
		if (helper == null) {
			helper = new AdInfoDbHelper(context.getApplicationContext());
		}
		writeDb = helper.getWritableDatabase();
		// Only a row whose t equals counter changes; a name that is not r, s or c updates nothing.
		writeDb.execSQL("UPDATE info SET n = n + 1 WHERE t = ?", new Object[] { counter });
	}

}
