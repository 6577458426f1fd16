package cn.ralrinor.adbanner;

class AdSpotLoadTask implements Runnable {
	final AdSpotActivity activity;

	AdSpotLoadTask(AdSpotActivity activity) {
		this.activity = activity;
	}

	public void run() {
		AdUtils.loadImage(activity.getBaseContext(), AdManager.info);
	}
}
