/*
 * Starts the update APK download on a background thread, and reports where external storage is
 * mounted.
 */
package cn.evranex.update;

import android.content.Context;
import android.os.Environment;

final class StorageUtil
{
    /** 在新线程下载 APK；params 是设备参数，服务器据此认出应用。 */
    static void startDownload(Context context, String params)
    {
        // The URL is UpdateApp's server, then the download path, then params appended unchanged
        // after the question mark.
        new Thread(new ApkDownloader(UpdateApp.server() + "/evranex/download/update?" + params, context)).start();
    }

    /** 外部存储的根目录，未挂载时为 null。 */
    static String getStorageDir()
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        return Environment.getExternalStorageDirectory().getPath();
    }
}
