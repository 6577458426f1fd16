package cn.ralrinor.adbanner;

class AdSpotRetryTask implements Runnable {
    final AdSpotActivity activity;

    AdSpotRetryTask(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AdUtils.runTask(activity.getBaseContext(), AdCache.currentAd, 1);
    }
}
