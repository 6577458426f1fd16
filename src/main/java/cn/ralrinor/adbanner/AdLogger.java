/*
 * Routes SDK log messages to android.util.Log by a one-letter level: "w" goes to warn, "d" to
 * debug, and any other value, null included, to info.
 */
package cn.ralrinor.adbanner;

import android.util.Log;

public class AdLogger {

	public static void logWithLevel(String level, String tag, String msg) {
		if ("w".equals(level)) {
			Log.w(tag, msg);
		} else if ("d".equals(level)) {
			Log.d(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		logWithLevel("i", tag, msg);
	}

	public static void debug(String tag, String msg) {
		logWithLevel("d", tag, msg);
	}

	public static void warn(String tag, String msg) {
		logWithLevel("w", tag, msg);
	}

}
