package com.ixrilix.android.ads;

import android.os.Environment;

/**
 * 文件和地址常量.
 */
public final class FileConstants {
	/** The ad request after the server address; ten values: sp, cb, fc, muid, an, ct, ua, bn, lon, lat. */
	public static final String AD_PATH = "/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0&lon=%s&lat=%s";

	/** The ad request template of the debug file's testurl; null: the setting ixrilix.server. */
	public static String adUrlTemplate = null;

	/**
	 * Evaluated once, when the class loads.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrilix";

	/** Its presence turns on debug and log mode; lines of name:value. */
	public static final String debugFile = ROOT + "/debug.txt";

	/** Downloaded banner images, nothing else (unlisted files are deleted). */
	public static final String IMG_CACHE_DIR = ROOT + "/bnimgs";

	/** Downloaded videos. */
	public static final String VIDEO_DIR = ROOT + "/video";

	/** Log files. */
	public static final String LOG_DIR = ROOT + "/log";

	private FileConstants() {
	}

	/** The ad request template, read when the request is built. */
	public static String adUrl() {
		if (adUrlTemplate != null) {
			// The debug template is returned whole, with no AD_PATH added.
			return adUrlTemplate;
		}
		// The system property ixrilix.server replaces the default host; AD_PATH always follows it.
		return System.getProperty("ixrilix.server", "http://amob.acs86.com") + AD_PATH;
	}
}
