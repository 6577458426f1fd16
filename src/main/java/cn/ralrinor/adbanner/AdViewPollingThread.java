/*
 * Reloads the AdView's ad every refresh interval in seconds, posting message 1 on success or
 * reporting failure code 1. The loop ends only when visible is seen false at the top of an
 * iteration; exceptions, interrupts during sleep included, are swallowed and the loop goes on.
 */
package cn.ralrinor.adbanner;

class AdViewPollingThread extends Thread {
	public AdViewPollingThread(AdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void run() {
		super.run();
		while (true) {
			if (!this.adView.visible)
				return;
			try {
				this.adView.adInfo = AdUtils
						.loadAd(this.adView.getContext(), 1);
				if (this.adView.adInfo != null)
					this.adView.handler.sendEmptyMessage(1);
				else if (this.adView.listener != null) {
					this.adView.listener.onReceiveFail(1);
				}
			
				sleep(1000 * AdUtils
						.getRefreshInterval(this.adView.getContext()));
			} catch (Exception e) {
			}

		}
	}

	final AdView adView;
}
