/*
 * Logs under the AdRequest tag: a throwable as a warning with its stack trace, anything else as a
 * debug line.
 */
package com.ad.request;

import android.util.Log;

public class AdRequestLog {
	private static final String TAG = "AdRequest";

	public static void log(String where, Object what) {
		if (what instanceof Throwable)
			Log.w(TAG, where, (Throwable) what);
		else
			Log.d(TAG, where + ": " + what);
	}
}
