/*
 * One-shot fetch that loads an ad of type 1 into the AdView and posts message 1, or reports
 * failure code 1 and flags the view for refresh.
 */
package cn.ralrinor.adbanner;

class AdViewFetchTask implements Runnable {

	public AdViewFetchTask(AdView adView) {

		this.adView = adView;

	}

	@Override
	public void run() {
		adView.adInfo = AdUtils.loadAd(adView.getContext(), 1);
		if (adView.adInfo != null)
			adView.handler.sendEmptyMessage(1);
		else {
			if (adView.listener != null)
				adView.listener.onReceiveFail(1);
			adView.needsRefresh = true;
		}
	}

	final AdView adView;
}
