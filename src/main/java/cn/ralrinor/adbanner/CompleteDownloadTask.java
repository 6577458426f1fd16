/*
 * Reports status 4 for the ad. DownloadDialog.startDownload starts it on its own thread once
 * AdUtils reports the download complete.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class CompleteDownloadTask implements Runnable {
	final DownloadDialog owner;
	private final Context context;
	private final AdInfo adInfo;
	
	CompleteDownloadTask(DownloadDialog owner, Context context, AdInfo adInfo) {
		this.owner = owner;
		this.context = context;
		this.adInfo = adInfo;
	}
	
	@Override
	public void run() {
		AdUtils.reportStatus(context, adInfo, 4);
	}
}
