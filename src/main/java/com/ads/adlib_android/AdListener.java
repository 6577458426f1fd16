package com.ads.adlib_android;

/**
 * 广告点击回调
 */
public interface AdListener
{
	/**
	 * An item of an AdLayout was clicked. The value is the item's view id, 256 plus the index of
	 * its body in AdLayout.getBodies().
	 */
	void OnClickAd(int itemId);
}
