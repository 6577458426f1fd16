package cn.ralrinor.adbanner;

import android.content.Context;

class AdWallRemoveTask implements Runnable {

	private final Context context;
	final PackageReceiver receiver;

	AdWallRemoveTask(PackageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		AdUtils.reportDownloadEvent(context, AdConfig.appId, AdConfig.placeId,
				AdConfig.channel, 7);

	}

}
