/*
 * Reports status 3 for the ad. DeclineClickListener runs it on its own thread when the download
 * dialog is declined.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class DeclineTask implements Runnable {
	final DeclineClickListener listener;
	private final Context context;
	private final AdInfo adInfo;
	
	DeclineTask(DeclineClickListener listener, Context context, AdInfo adInfo) {
		this.listener = listener;
		this.context = context;
		this.adInfo = adInfo;
	}
	
	@Override
	public void run() {
		AdUtils.reportStatus(context, adInfo, 3);
	}
}
