package cn.ralrinor.adbanner;

class AdSpotInitTask implements Runnable {
    final AdSpotActivity activity;

    AdSpotInitTask(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AdUtils.runTask(activity.getBaseContext(), AdCache.currentAd, 1);
    }
}
