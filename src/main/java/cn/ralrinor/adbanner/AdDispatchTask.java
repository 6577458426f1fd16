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
                AdUtils.reportAdEvent(context, AdConfig.getAppId(), AdConfig.getPlaceId(), AdConfig.getChannel(), 3);
            }
            if (AdConfig.getInstallFrom().equals("APK_INSTALL")) {
                AdInfo adInfo = new AdInfo();
                adInfo.setTitle(AdConfig.getChannel());
                AdUtils.reportAdEvent(context, adInfo, 7);
            }
        }
    }
}
