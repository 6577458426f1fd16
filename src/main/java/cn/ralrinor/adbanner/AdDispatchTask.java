/*
 * Background task that sends an ad event chosen by the configured install source. For ADWALL it
 * sends event code 3 with the config's ext, ad id and rsd; for APK_INSTALL it sends event code 7
 * with an AdInfo titled by rsd. A null or other source sends nothing.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class AdDispatchTask implements Runnable {
    private final Context context;

    AdDispatchTask(Context context) {
        this.context = context;
    }

    public void run() {
        if (AdConfig.getInstallFrom() != null) {
            if (AdConfig.getInstallFrom().equals("ADWALL")) {
                AdUtils.reportAdEvent(context, AdConfig.getExt(), AdConfig.getAdId(), AdConfig.getRsd(), 3);
            }
            if (AdConfig.getInstallFrom().equals("APK_INSTALL")) {
                AdInfo adInfo = new AdInfo();
                adInfo.setTitle(AdConfig.getRsd());
                AdUtils.reportAdEvent(context, adInfo, 7);
            }
        }
    }
}
