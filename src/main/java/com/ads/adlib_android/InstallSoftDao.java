/*
 * Stores and queries install records in the SQLite table "installsofts", keyed by package name, ad
 * id and download URI. Each row is dated as yyyy-MM-dd text and has a type flag that is 0 on
 * insert and 1 once markInstalled runs. Reads go through queryWithParams, which opens the database
 * into the shared database field; cursorToEntity or the exists checks then close the cursor and
 * that field. Writes go through execInTransaction, which opens, commits and closes on its own.
 * Most queries look only at a three-day window from getDateDaysAgo, and clearOldRecords deletes
 * rows older than that window.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class InstallSoftDao {
	private InstallSoftDbHelper dbHelper;
	private String tag;
	private SQLiteDatabase database;//数据库类的实例，用来操作数据库
	public InstallSoftDao(Context context){
		dbHelper  = null;
		tag = "CpaBusiness";
		database = null;
		dbHelper = new InstallSoftDbHelper(context);
	}
	
	/**
	 * do sql operator :select
	 * 
	 * @param sql
	 * @param params
	 */
	private Cursor queryWithParams(String sql, String params[]) {
		AdSdkUtils.logWarn(tag, "queryWithParams(String sql, String params[])" + " : " + "sql :" + sql);
		Cursor cursor = null;
		try {
			// The open database is kept in the field so the caller can close it after reading the
			// cursor. On an exception it is closed here and null is returned.
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				cursor = database.rawQuery(sql, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeDatabase();
		}
		return cursor;
	}
	
	
	/**
	 * copy cursor to entity
	 * 
	 * @param cursor
	 * @return the entity of the last row, or null if there is none
	 */
	private InstallSoftEntity cursorToEntity(Cursor cursor) {
		InstallSoftEntity entity = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// moveToNext only confirms there is at least one row. moveToLast then reads the
				// final row, so when several rows match, the last one in the cursor is returned.
				cursor.moveToLast();
				entity = new InstallSoftEntity();
				entity.setPkgUri(cursor.getString(cursor.getColumnIndex("pkguri")));
				entity.setPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
				entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				entity.setAdId(cursor.getInt(cursor.getColumnIndex("adid")));
				entity.setDownloadUri(cursor.getString(cursor.getColumnIndex("downloaduri")));
			}
			// Closes the cursor and the database opened by queryWithParams even when no row
			// matched.
			cursor.close();
			closeDatabase();
		}
		return entity;
	}

	
	/**
	 * @param days
	 *            days ago
	 * @return the date formatted as yyyy-MM-dd
	 */
	private static String getDateDaysAgo(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across month and year boundaries. The zero-padded yyyy-MM-dd text
		// sorts in date order, which lets the SQL compare time as strings with <, > and >=.
		c.add(Calendar.DAY_OF_MONTH, -days);
		Date d = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	/**
	 * <b>insert/update/delete<b>
	 * 
	 * @param sql
	 * @param params
	 */
	private void execInTransaction(String sql, Object[] params) {
		try {
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				// The commit happens only if setTransactionSuccessful is reached. An exception
				// from execSQL skips that call, so endTransaction rolls back. The database is
				// closed and the field cleared in every case.
				database.beginTransaction();
				database.execSQL(sql, params);
				// Logging reads params[0], so params needs at least one element; every caller here
				// passes one or more.
				AdSdkUtils.logInfo(tag, "doDb" + "sql: " + sql + "./n" + "params[0] :" + params[0]);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
			database = null;
		}
	}
	
	private void closeDatabase() {
		// Does nothing when the field is null, and clears the field even if close throws.
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database = null;
			}
		}
	}
	
	public final InstallSoftEntity findNotRequestedSoft() {
		// Matches only rows dated strictly after three days ago with type 1, and takes the one
		// with the smallest _id.
		String sql = "select * from installsofts where time >? and type=? order by _id limit 0,1";
		AdSdkUtils.logWarn(tag, "getNotRequestServerSoft");
		int times = 3;
		String[] params = new String[] { getDateDaysAgo(times), "1" };
		return cursorToEntity(queryWithParams(sql, params));
	}
	
	public final InstallSoftEntity findByPackageName(String pname) {
		String sql = "select * from installsofts where pkgname = ?";
		String[] params = new String[] { pname };
		return cursorToEntity(queryWithParams(sql, params));
	}
	
	public final InstallSoftEntity findByPkgAdidType(String pkgname, String adid, String type) {
		String sql = "select * from installsofts where pkgname = ? and adid = ? and type = ?";
		String[] params = new String[] { pkgname, adid, type };
		return cursorToEntity(queryWithParams(sql, params));
	}
	
	public final void markInstalled(InstallSoftEntity entity) {
		AdSdkUtils.logWarn(tag, "update(AllInstallSoftsEntity entity)");
		// Sets type to 1 on every row matching the package, ad id and download URI, whatever its
		// date.
		Object[] params = new Object[] { 1, entity.getPkgName(), entity.getAdId(), entity.getDownloadUri() };
		AdSdkUtils.logWarn(tag, "updateType(Object[] params)");
		String sql = "update installsofts set type=? where pkgname= ? and adid = ? and downloaduri = ?";
		execInTransaction(sql, params);
	}

	public final void saveInstallRecord(AdBody abody,AdHead ahead){
		 Object[] params;
		AdSdkUtils.logWarn(tag, "insert(abody _body, ahead _ahead)");
		String pkgname = abody.getPkgName();
		// A null or empty package name writes nothing.
		if (null == pkgname || "".equals(pkgname)) {
			return;
		}
		
		int adid = ahead.getAdId();
		String downloaduri = abody.getDownloadUri();

		// A matching record within the three-day window gets today's date. Otherwise a new row
		// with type 0 is inserted.
		if (existsRecord(pkgname, String.valueOf(adid), downloaduri)) {
			params = new Object[] { getDateDaysAgo(0), pkgname, adid, downloaduri };
			AdSdkUtils.logWarn(tag, "updateCord(Object[] params)");
			String sql = "update installsofts set time=? where pkgname =? and adid = ? and downloaduri = ?";
			execInTransaction(sql, params);
		} else {
			params = new Object[] { abody.getPkgUri(), abody.getPkgName(), getDateDaysAgo(0), adid, 0, downloaduri };
			AdSdkUtils.logWarn(tag, "addCord(Object[] params)");
			String sql = "insert into installsofts(pkguri,pkgname,time,adid,type ,downloaduri) values(?,?,?,?,?,?)";
			execInTransaction(sql, params);
		}
	}
	
	public final void clearOldRecords() {
		AdSdkUtils.logWarn(tag, "clear(int day)");
		// Rows dated exactly three days ago are kept. existsRecord still counts them (>=), but
		// findNotRequestedSoft skips them (>).
		String sql = "delete from installsofts where time <?";
		int times = 3;
		Object[] params = new Object[] { getDateDaysAgo(times) };
		execInTransaction(sql, params);
	}
	
	public final void deleteInstallSoft(String pkgName, String adid, String downloadUri) {
		AdSdkUtils.logWarn(tag, "deleteInstallsoft(String packageName, String adid ,String downloaduri)");
		// Only rows with type 1 are deleted; records still at type 0 remain.
		String sql = "delete from installsofts where pkgname=? and adid = ? and type = ? and downloaduri =?";
		Object[] params = new Object[] { pkgName, adid, Integer.valueOf(1), downloadUri };
		execInTransaction(sql, params);
	}
	
	// checks for a record of the last 3 days with the same package, ad id and download uri
	private boolean existsRecord(String pkgname, String adid, String downloaduri) {
		AdSdkUtils.logWarn(tag, "checkCordExist(String pkname, String adid ,String path)");
		// count(1) returns one row whenever the query runs, so the count value alone decides the
		// result.
		String sql = "select count(1) from installsofts where time >=? and pkgname = ? and adid = ? and downloaduri = ?";
		int times = 3;
		String[] params = new String[] { getDateDaysAgo(times), pkgname, adid, downloaduri };
		Cursor cursor = queryWithParams(sql, params);
		boolean exists = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.moveToFirst();
				if (cursor.getInt(0) > 0) {
					exists = true;
				}
			}
			cursor.close();
			closeDatabase();
		}
		return exists;
	}
	
	public final boolean existsByPkgName(String pkgname) {
		AdSdkUtils.logWarn(tag, "checkCordExist(String pkname)");
		// Same count check as existsRecord, but by package name alone.
		String sql = "select count(1) from installsofts where time >=? and pkgname = ?";
		int times = 3;
		String[] params = new String[] { getDateDaysAgo(times), pkgname };
		Cursor cursor = queryWithParams(sql, params);
		boolean exists = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.moveToFirst();
				if (cursor.getInt(0) > 0) {
					exists = true;
				}
			}
			cursor.close();
			closeDatabase();
		}
		return exists;
	}


}
