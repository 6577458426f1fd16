package com.ixrilix.android.ads;

/**
 * 广告状态: the steps of the receive loop.
 */
public enum AdState {
	/**
	 * ordinal() runs from 0 for EIdle to 5 for ERefreshAd; reordering renumbers them.
	 */
	EIdle, EReceiveAd, EGetImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd
}
