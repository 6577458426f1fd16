/*
 * Shows the network failure toast. AdDownloadView.startDownload posts it to its handler when
 * AdUtils finds no network.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class NetworkErrorToastTask implements Runnable {
	final AdDownloadView owner;
	private final Context context;
	
	NetworkErrorToastTask(AdDownloadView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void run() {
		AdUtils.showToast(context, LocalizedStrings.translate("networkingfails"));
	}	
}
