/*
 * Reports event code 1 for an ImageTextBannerView's ad; its onClick runs this on a new thread.
 */
package cn.ralrinor.adbanner;

class ImageTextClickTask implements Runnable {
	ImageTextClickTask(ImageTextBannerView bannerView) {

		this.instance = bannerView;
	}

	final ImageTextBannerView instance;

	@Override
	public void run() {
		AdUtils.reportAdEvent(instance.getContext(), instance.ad, 1);

	}

}
