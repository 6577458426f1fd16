package com.ads.adlib_android;

/**
 * 广告请求回调, set as AdSdkUtils.listener
 */
public interface AdListenerEx extends AdListener
{
	/** A request failed, with the HTTP status or the exception message. */
	void OnConnectFailed(String msg);

	/** An ad was received with this id, or the head carried this negative error code. */
	void OnAcceptAd(int adId);
}
