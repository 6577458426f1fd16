/*
 * Runnable that reports event code 4 for a retried APK. It uses the base context of the activity
 * reached through the retry task's menu listener.
 */
package cn.ralrinor.adbanner;

class RetryCompleteTask implements Runnable {
    final RetryDownloadTask task;
    private final AdInfo apkInfo;

    RetryCompleteTask(RetryDownloadTask task, AdInfo apkInfo) {
        this.task = task;
        this.apkInfo = apkInfo;
    }

    public void run() {
        AdUtils.reportAdEvent(
                task.menuListener.contextMenu.activity.getBaseContext(),
                apkInfo,
                4
        );
    }
}
