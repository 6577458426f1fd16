package com.ads.adlib_android;

import android.net.Uri;

/**
 * 统计: requests the ad's feed URI with its parameters filled by AdSdkUtils.appendUrlParams.
 * It is posted, since AdHttpClient.get would encode the query. Characters that a URI may not
 * hold, such as the spaces of a device model, are percent-encoded first, as the device's HTTP
 * stack does. The reply is not read.
 */
final class AdStatThread extends Thread {
	private final int adId;
	private final String feedUri;
	private final int actionFlag;

	AdStatThread(int adId, String feedUri, int actionFlag) {
		this.adId = adId;
		this.feedUri = feedUri;
		this.actionFlag = actionFlag;
	}

	public void run() {
		// The second argument lists the characters Uri.encode leaves alone. Delimiters and
		// existing escapes such as %20 survive, and only the rest, such as spaces, is encoded.
		AdHttpClient.post(Uri.encode(AdSdkUtils.appendUrlParams(feedUri, adId, actionFlag), ":/?#[]@$&+,;=%"), null);
	}
}
