/*
 * Reports an impression for an ImageTextBannerView's ad; its build method runs this on a new
 * thread.
 */
package cn.ralrinor.adbanner;

class ImageTextLoadTask implements Runnable {
	ImageTextLoadTask(ImageTextBannerView bannerView) {

		this.instance = bannerView;
	}

	final ImageTextBannerView instance;

	@Override
	public void run() {
		AdUtils.reportImpression(instance.getContext(), instance.ad);
	}

}
