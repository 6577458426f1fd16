package cn.ralrinor.adbanner;

import android.content.Context;

class AdDownloadCompleteTask implements Runnable {

	public AdDownloadCompleteTask(AdSpotView paramAdSpotView, Context paramContext,
			AdInfo paramAdInfo) {
		owner = paramAdSpotView;
		this.context = paramContext;
		this.adItem = paramAdInfo;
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
