/*
 * Reports an impression for a TextBannerView's ad; its build method runs this on a new thread.
 */
package cn.ralrinor.adbanner;

class TextBannerLoadTask implements Runnable {
	TextBannerLoadTask(TextBannerView bannerView) {

		this.instance = bannerView;
	}

	final TextBannerView instance;

	@Override
	public void run() {
		AdUtils.reportImpression(instance.getContext(), instance.ad);
	}

}
