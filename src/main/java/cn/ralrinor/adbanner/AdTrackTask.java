/*
 * Runnable that reports event code 5 for its AdInfo through the activity's context.
 */
package cn.ralrinor.adbanner;

class AdTrackTask implements Runnable {
    final AdSpotActivity activity;
    private final AdInfo adInfo;

    AdTrackTask(AdSpotActivity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    public void run() {
        AdUtils.reportAdEvent(activity.context, adInfo, 5);
    }
}
