package cn.ralrinor.adbanner;

public class AdLogger {

	public static void logWithLevel(String level, String tag, String msg) {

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
