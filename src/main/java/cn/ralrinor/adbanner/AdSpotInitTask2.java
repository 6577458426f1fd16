package cn.ralrinor.adbanner;

class AdSpotInitTask2 implements Runnable {
	final AdSpotActivity activity;

	AdSpotInitTask2(AdSpotActivity activity) {
		this.activity = activity;
	}

	public void run() {
		AdUtils.loadImage(activity.getBaseContext(), AdManager.info);
	}
}
