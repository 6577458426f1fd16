/*
 * Static logging helpers that write to Logcat under the tag MobplateAds, at error, warning or info
 * level.
 */
package com.calralor.mobplate.ads.inner;

import android.util.Log;

/**
 * The library's log, over android.util.Log with one tag.
 */
public final class AdLog {

    private static final String TAG = "MobplateAds";

    /**
     * No instances can be made; all members are static.
     */
    private AdLog() {
    }

    public static void logException(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
