/*
 * Shows the network failure toast. DownloadDialog.startDownload posts it to its handler when
 * AdUtils finds no network.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class NetworkErrorTask implements Runnable {
	final DownloadDialog owner;
	private final Context context;
	
	NetworkErrorTask(DownloadDialog owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void run() {
		AdUtils.showToast(context, LocalizedStrings.translate("networkingfails"));
	}	
}
