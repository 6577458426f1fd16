package cn.ralrinor.adbanner;

class AdTrackTask implements Runnable {
    final AdSpotActivity activity;
    private final AdInfo adInfo;

    AdTrackTask(AdSpotActivity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    public void run() {
        AdUtils.runTask(activity.context, adInfo, 5);
    }
}
