package cn.ralrinor.adbanner;

class InstallTask implements Runnable {
    final RetryDownloadTask task;
    private final AdInfo apkInfo;

    InstallTask(RetryDownloadTask task, AdInfo apkInfo) {
        this.task = task;
        this.apkInfo = apkInfo;
    }

    public void run() {
        AdUtils.runTask(
                task.menuListener.contextMenu.activity.getBaseContext(),
                apkInfo,
                4
        );
    }
}
