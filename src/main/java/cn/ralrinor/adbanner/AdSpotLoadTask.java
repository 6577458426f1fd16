/*
 * Runnable that reports an ad impression, using the activity's base context and the shared
 * AdManager.info record.
 */
package cn.ralrinor.adbanner;

class AdSpotLoadTask implements Runnable {
	final AdSpotActivity activity;

	AdSpotLoadTask(AdSpotActivity activity) {
		this.activity = activity;
	}

	public void run() {
		AdUtils.reportImpression(activity.getBaseContext(), AdManager.info);
	}
}
