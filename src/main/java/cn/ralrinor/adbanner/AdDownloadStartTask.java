package cn.ralrinor.adbanner;

import android.content.Context;

class AdDownloadStartTask implements Runnable {
	public AdDownloadStartTask(AdSpotView paramAdSpotView, Context paramContext,
			AdInfo paramAdInfo) {
		owner = paramAdSpotView;
		this.context = paramContext;
		this.adItem = paramAdInfo;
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
