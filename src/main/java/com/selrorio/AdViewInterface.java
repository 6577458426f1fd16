package com.selrorio;

/**
 * 广告状况监听, set with AdViewLayout.setAdViewInterface. Called on the main thread.
 */
public interface AdViewInterface {

	/** The user tapped the shown ad. */
	void onClickAd();

	/** The network of the layout reported an ad received. */
	void onDisplayAd();
}
