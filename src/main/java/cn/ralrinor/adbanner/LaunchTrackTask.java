/*
 * Runnable that reports event code 5 with the static AdConfig ext, ad id and rsd through the
 * activity's context.
 */
package cn.ralrinor.adbanner;

class LaunchTrackTask implements Runnable {
    final AdSpotActivity activity;

    LaunchTrackTask(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AdUtils.reportAdEvent(
                activity.context,
                AdConfig.ext,
                AdConfig.adId,
                AdConfig.rsd,
                5
        );
    }
}
