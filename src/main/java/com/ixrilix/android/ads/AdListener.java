package com.ixrilix.android.ads;

import com.ixrilix.android.ads.views.AdView;

/**
 * 广告监听器, called on the main thread.
 */
public interface AdListener {
	/** The first ad was received and shown. */
	void onReceiveAd(AdView view);

	/** A later ad was received and shown. */
	void onRefreshAd(AdView view);

	/** The first request failed. */
	void onFailedToReceiveAd(AdView view);

	/** A later request failed. */
	void onFailedToRefreshAd(AdView view);

	/** An SMS button was pressed; text is "SMS:&lt;text&gt; To:&lt;number&gt;". */
	boolean OnRecvSms(AdView view, String text);
}
