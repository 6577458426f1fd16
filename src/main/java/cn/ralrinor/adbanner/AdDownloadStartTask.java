/*
 * Runnable that reports event code 2 for one ad through AdUtils; AdSpotView.startDownload starts
 * it on its own thread just before the download begins.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class AdDownloadStartTask implements Runnable {
	public AdDownloadStartTask(AdSpotView spotView, Context context,
			AdInfo adInfo) {
		owner = spotView;
		this.context = context;
		this.adItem = adInfo;
	}

	@Override
	public void run() {
		AdUtils.reportAdEvent(this.context, this.adItem,
				2);
	}

	private final AdSpotView owner;
	private final Context context;
	private final AdInfo adItem;
}
