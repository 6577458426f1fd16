/*
 * Runnable that reports download event code 6 for the current ad wall offer, reading the ext, adId
 * and rsd values from the static AdConfig.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class AdWallInstallTask implements Runnable {

	private final Context context;
	final PackageReceiver receiver;

	AdWallInstallTask(PackageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		AdUtils.reportDownloadEvent(context, AdConfig.ext, AdConfig.adId,
				AdConfig.rsd, 6);

	}

}
