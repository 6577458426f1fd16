package cn.ralrinor.adbanner;

import android.content.Context;

class AdDispatchTask implements Runnable {
    private final Context context;

    AdDispatchTask(Context context) {
        this.context = context;
    }

    public void run() {
        if (AdConfig.getType() != null) {
            if (AdConfig.getType().equals("ADWALL")) {
                AdUtils.runTaskWithIds(context, AdConfig.getAppId(), AdConfig.getPlaceId(), AdConfig.getChannel(), 3);
            }
            if (AdConfig.getType().equals("APK_INSTALL")) {
                AdInfo adInfo = new AdInfo();
                adInfo.setData(AdConfig.getChannel());
                AdUtils.runTask(context, adInfo, 7);
            }
        }
    }
}
