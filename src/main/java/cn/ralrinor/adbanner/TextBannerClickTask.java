/*
 * Reports event code 1 for a TextBannerView's ad; its onClick runs this on a new thread.
 */
package cn.ralrinor.adbanner;

class TextBannerClickTask implements Runnable {
	TextBannerClickTask(TextBannerView bannerView) {

		this.instance = bannerView;
	}

	final TextBannerView instance;

	@Override
	public void run() {
		AdUtils.reportAdEvent(instance.getContext(), instance.ad, 1);

	}

}
