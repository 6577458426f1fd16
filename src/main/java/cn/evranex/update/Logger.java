/*
 * Writes debug and error lines to the Android log under the caller's tag, each prefixed with the
 * method name and a colon.
 */
package cn.evranex.update;

import android.util.Log;

/**
 * 日志，tag 为第一个参数。
 */
public final class Logger
{
    public static void debug(String tag, String method, String msg)
    {
        Log.d(tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg)
    {
        Log.e(tag, method + ": " + msg);
    }
}
