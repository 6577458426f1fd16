/*
 * Loads an interstitial ad and either opens AdSpotActivity to show it or tells the listener it is
 * finished, keeping the shared AdManager.adShowing flag and AdManager.info up to date.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.content.Intent;

/**
 * 
 * 插屏广告
 * 
 * 
 */
class AdActivityOpener implements Runnable {

	private final Activity activity;
	private final AdActivityListener listener;

	AdActivityOpener(Activity activity, AdActivityListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {

		// Raised before loading, so the ad counts as showing while the load runs; the else branch
		// lowers it again when nothing usable came back.
		AdManager.adShowing = true;
		AdManager.info = AdUtils.loadAd(activity.getApplicationContext(), 2);

		if (AdManager.info != null && AdManager.info.isValid()) {
			Intent showIntent = new Intent(activity, AdSpotActivity.class);
			showIntent.setAction("SHOWAD");
			activity.startActivity(showIntent);

			AdManager.adShowing = true;
		} else {
			if (listener != null) {
				listener.onAdActivityFinished();
			}
			AdManager.adShowing = false;
		}
	}

}
