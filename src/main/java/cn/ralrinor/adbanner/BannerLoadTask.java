/*
 * Reports an impression for a BannerView's ad; BannerView.build runs it on a new thread.
 */
package cn.ralrinor.adbanner;

class BannerLoadTask implements Runnable {
	BannerLoadTask(BannerView bannerView) {

		this.bannerView = bannerView;
	}

	final BannerView bannerView;

	@Override
	public void run() {
		AdUtils.reportImpression(bannerView.getContext(), bannerView.ad);
	}

}
