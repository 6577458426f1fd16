package com.ixrilix.android.ads;

/**
 * 广告设置: the ad-space ids, targeting, refresh and debug switches of the library.
 */
public final class AdManager {
	/** True when the host fixed refreshInterval itself; the server's value is then ignored. */
	public static boolean refreshIntervalSet = false;
	/**
	 * Thirty seconds.
	 */
	public static int defaultRefreshInterval = 30;
	/** A refresh interval of this value stops refreshing. */
	public static int refreshDisabledInterval = 0;
	/** Seconds between two ad requests. */
	public static int refreshInterval = defaultRefreshInterval;

	/**
	 * Ids start empty rather than null.
	 */
	private static String adspaceId = "";
	private static String shrinkFSAdspaceId = "";
	private static String videoAdspaceId = "";
	private static String fullScreenAdspaceId = "";
	/**
	 * Both modes start off.
	 */
	private static boolean debugMode = false;
	private static boolean logMode = false;

	private AdManager() {
	}

	public static String getAdspaceId() {
		return adspaceId;
	}

	public static void setAdspaceId(String id) {
		adspaceId = id;
	}

	public static void setShrinkFSAdspaceId(String id) {
		shrinkFSAdspaceId = id;
	}

	public static void setVideoAdspaceId(String id) {
		videoAdspaceId = id;
	}

	public static void setFullScreenAdspaceId(String id) {
		fullScreenAdspaceId = id;
	}

	public static boolean getDebugMode() {
		return debugMode;
	}

	/** Debug mode builds the request from FileConstants.adUrlTemplate (the debug file's testurl). */
	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	public static boolean getLogMode() {
		return logMode;
	}

	/** Log mode writes the library's log files. */
	public static void setLogMode(boolean on) {
		logMode = on;
	}

	// No targeting is set in this library: the requests carry empty values.
	public static String getResolution() {
		return "";
	}

	public static Gender getGender() {
		// Every request therefore carries EMale.
		return Gender.EMale;
	}

	public static String getPostalCode() {
		return "";
	}

	public static String getBirthday() {
		return "";
	}

	public static String getAppName() {
		return "";
	}

	public static String getContentTargeting() {
		return "";
	}

	public static String getPhoneUA() {
		return "";
	}

	public static double getLongitude() {
		return 0;
	}

	public static double getLatitude() {
		return 0;
	}
}
