/*
 * Reports event code 1 for a BannerView's ad; BannerView.onClick runs it on a new thread.
 */
package cn.ralrinor.adbanner;

class BannerClickTask implements Runnable {
	BannerClickTask(BannerView bannerView) {

		this.bannerView = bannerView;
	}

	final BannerView bannerView;

	@Override
	public void run() {
		AdUtils.reportAdEvent(bannerView.getContext(), bannerView.ad, 1);

	}

}
