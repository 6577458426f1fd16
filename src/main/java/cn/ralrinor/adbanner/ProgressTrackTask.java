/*
 * Runnable that reports event code 0 with fixed string arguments through the activity's context.
 * ActivityWebChromeClient starts it when progress passes 60 percent.
 */
package cn.ralrinor.adbanner;

class ProgressTrackTask implements Runnable {
    final ActivityWebChromeClient client;

    ProgressTrackTask(ActivityWebChromeClient client) {
        this.client = client;
    }

    public void run() {
        AdUtils.reportAdEvent(client.activity.context, "0", "0", "nullnull00", 0);
    }
}
