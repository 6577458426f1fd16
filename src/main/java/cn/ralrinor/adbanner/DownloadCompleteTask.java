/*
 * Reports status 4 for the ad. AdDownloadView.startDownload starts it on its own thread after
 * AdUtils reports the download complete.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class DownloadCompleteTask implements Runnable {
	final AdDownloadView owner;
	private final Context context;
	private final AdInfo adInfo;
	
	DownloadCompleteTask(AdDownloadView owner, Context context, AdInfo adInfo) {
		this.owner = owner;
		this.context = context;
		this.adInfo = adInfo;
	}
	
	@Override
	public void run() {
		AdUtils.reportStatus(context, adInfo, 4);
	}
}
