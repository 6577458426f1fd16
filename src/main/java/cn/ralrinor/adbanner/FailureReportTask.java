/*
 * Runnable that reports event code 3 with the static AdConfig ext, ad id and rsd through the
 * activity's context.
 */
package cn.ralrinor.adbanner;

class FailureReportTask implements Runnable {
    final ActivityWebViewClient client;

    FailureReportTask(ActivityWebViewClient client) {
        this.client = client;
    }

    public void run() {
        AdUtils.reportAdEvent(client.activity.context, AdConfig.ext, AdConfig.adId, AdConfig.rsd, 3);
    }
}
