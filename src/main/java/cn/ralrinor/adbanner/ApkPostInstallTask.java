/*
 * Runnable that reports event code 7 for the given AdInfo through AdUtils.reportAdEvent;
 * PackageReceiver starts it on its own thread.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class ApkPostInstallTask implements Runnable {

	private final Context context;
	private final AdInfo ad;
	final PackageReceiver receiver;

	ApkPostInstallTask(PackageReceiver receiver, Context context, AdInfo ad) {
		this.receiver = receiver;
		this.context = context;
		this.ad = ad;
	}

	@Override
	public void run() {
		AdUtils.reportAdEvent(context, ad, 7);

	}

}
