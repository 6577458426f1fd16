/*
 * Runnable that reports event code 4 for the ad. AdWebChromeClient starts it once progress passes
 * 60 percent; the stored chrome client is never read.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class CompleteTrackTask implements Runnable {
    final AdWebChromeClient chromeClient;
    private final Context context;
    private final AdInfo adInfo;

    CompleteTrackTask(AdWebChromeClient chromeClient, Context context, AdInfo adInfo) {
        this.chromeClient = chromeClient;
        this.context = context;
        this.adInfo = adInfo;
    }

    public void run() {
        AdUtils.reportAdEvent(context, adInfo, 4);
    }
}
