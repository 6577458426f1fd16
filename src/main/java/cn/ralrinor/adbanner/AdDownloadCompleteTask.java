/*
 * Runnable that reports event code 4 for one ad through AdUtils on whatever thread runs it;
 * AdSpotView starts it on a new thread after a download returns a file.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class AdDownloadCompleteTask implements Runnable {

	public AdDownloadCompleteTask(AdSpotView spotView, Context context,
			AdInfo adInfo) {
		owner = spotView;
		this.context = context;
		this.adItem = adInfo;
	}

	@Override
	public void run() {
		AdUtils.reportAdEvent(this.context, adItem,
				4);
	}

	private final AdSpotView owner;
	private final Context context;
	private final AdInfo adItem;

}
