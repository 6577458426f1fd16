/*
 * Public entry point for update checks and downloads. Both calls hand the application context to
 * the ConnectInfo singleton, and the version a check finds is kept in a static field that
 * UpdateChecker writes.
 */
package cn.evranex.update;

import android.content.Context;

/**
 * 应用更新的入口：检查新版本，下载并安装。
 * 服务器地址取自设置 evranex.server。
 */
public final class UpdateApp
{
    /** 服务器上最新的 versionCode */
    static String serverVersionCode;

    private UpdateApp()
    {
    }

    static String server()
    {
        // Null when the system property is not set.
        return System.getProperty("evranex.server");
    }

    /** 在主线程调用；结果在主线程交给 listener。 */
    public static void checkUpdate(Context context, UpdateListener listener)
    {
        ConnectInfo.getInstance(context.getApplicationContext()).checkUpdate(listener);
    }

    /** 下载新版本的 APK 并启动安装。 */
    public static void downloadUpdate(Context context)
    {
        ConnectInfo.getInstance(context.getApplicationContext()).downloadUpdate();
    }
}
