package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import java.io.Closeable;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

/**
 * 工具方法.
 */
public final class Utils {
	/** Cached banner images older than this are fetched again. */
	private static final long CACHE_MAX_AGE = 24L * 60 * 60 * 1000;

	/**
	 * One shared Random; Random can be used from several threads at once.
	 */
	private static final Random RANDOM = new Random();

	private Utils() {
	}

	public static String concatString(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// A null part is appended as "null", so concatString("a", 1, null) gives "a1null".
			sb.append(part);
		}
		return sb.toString();
	}

	/** The decoded picture, or null. */
	public static Bitmap convertStreamToBitmap(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			// Returns null when the bytes are not a picture.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	public static void closeStream(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public static String getNowTime(String pattern) {
		// A new SimpleDateFormat on each call, since one instance must not be shared between
		// threads. It uses the default time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static int GetRandomNumber() {
		// The range is 0 to Integer.MAX_VALUE - 1.
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	/** The device id, or null when it cannot be read. */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE this throws SecurityException, and the result is null.
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** Adds each URL of a list of tracking URLs separated by "|" to the queue. */
	public static void splitTrackUrl(String list, LinkedList out) {
		if (list == null) {
			return;
		}
		// The bar is escaped because a bare "|" is regex alternation. "a| |b|" adds "a" and "b";
		// blank entries are skipped.
		for (String url : list.split("\\|")) {
			if (url.trim().length() > 0) {
				out.add(url.trim());
			}
		}
	}

	/** True when the file name does not start with a yyyyMMddHHmmss time, or that time is too old. */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			// A name shorter than 14 characters or not in that form throws and counts as timed
			// out. The age limit is 86,400,000 ms, one day.
			Date saved = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - saved.getTime() > CACHE_MAX_AGE;
		} catch (Exception e) {
			return true;
		}
	}
}
