/*
 * Runnable that reports event code 2 for the ad. AdWebChromeClient starts it on the first progress
 * callback while the ad is active.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class StartTrackTask implements Runnable {
    final AdWebChromeClient chromeClient;
    private final Context context;
    private final AdInfo adInfo;

    StartTrackTask(AdWebChromeClient chromeClient, Context context, AdInfo adInfo) {
        this.chromeClient = chromeClient;
        this.context = context;
        this.adInfo = adInfo;
    }

    public void run() {
        AdUtils.reportAdEvent(context, adInfo, 2);
    }
}
