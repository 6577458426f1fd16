/*
 * Runnable that reports event code 3 for the ad. AdWebViewClient starts it on its first load error
 * while the ad is active.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class ErrorReportTask implements Runnable {
    final AdWebViewClient client;
    private final Context context;
    private final AdInfo adInfo;

    ErrorReportTask(AdWebViewClient client, Context context, AdInfo adInfo) {
        this.client = client;
        this.context = context;
        this.adInfo = adInfo;
    }

    public void run() {
        AdUtils.reportAdEvent(context, adInfo, 3);
    }
}
