/*
 * Retries a stopped download using the row map from the context menu. It strips the stop_download
 * text from APKNAME to find the partial file, then downloads APKURL into it with APKRSD. On
 * success it reports completion on another thread and asks AdUtils to install the APK.
 */
package cn.ralrinor.adbanner;

import java.io.File;
import java.util.Map;

class RetryDownloadTask implements Runnable {
    final RetryMenuItemListener menuListener;
    private final Map<String, String> entry;

    RetryDownloadTask(RetryMenuItemListener menuListener,
                      Map<String, String> map) {
        this.menuListener = menuListener;
        this.entry = map;
    }

    public void run() {
        File partFile = AdUtils.getDownloadFile(
                menuListener.contextMenu.activity.context,
                entry.get("APKNAME").replace(LocalizedStrings.translate("stop_download"), "")
        );
        File apkFile = AdUtils.download(
                menuListener.contextMenu.activity.context,
                entry.get("APKURL"),
                partFile,
                entry.get("APKRSD")
        );
        // A null result from download means no completion report and no install.
        if (apkFile != null) {
            AdInfo adInfo = new AdInfo();
            adInfo.setTitle(entry.get("APKRSD"));
            new Thread(new RetryCompleteTask(this, adInfo)).start();
            AdUtils.installApk(menuListener.contextMenu.activity.context, apkFile, adInfo);
        }
    }
}
