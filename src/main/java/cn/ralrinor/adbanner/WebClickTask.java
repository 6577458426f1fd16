/*
 * Runnable that sends event code 1 for whatever AdCache.currentAd holds when it runs, via the
 * activity's base context.
 */
package cn.ralrinor.adbanner;

class WebClickTask implements Runnable {
    final AdSpotActivity activity;

    WebClickTask(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AdUtils.reportAdEvent(activity.getBaseContext(), AdCache.currentAd, 1);
    }
}
