/*
 * Opens an APK file in the system installer by sending a view intent with a file URI and the
 * package-archive MIME type.
 */
package cn.evranex.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class ApkInstaller
{
    /** 用系统的安装程序打开 APK 文件。 */
    public static void install(Context context, File file)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // The new-task flag lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
