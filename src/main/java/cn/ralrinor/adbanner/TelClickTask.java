/*
 * Runnable that reports event code 1 for AdCache.currentAd, read at run time, through the
 * activity's base context.
 */
package cn.ralrinor.adbanner;

class TelClickTask implements Runnable {
    final AdSpotActivity activity;

    TelClickTask(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AdUtils.reportAdEvent(activity.getBaseContext(), AdCache.currentAd, 1);
    }
}
