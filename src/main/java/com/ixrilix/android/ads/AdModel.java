package com.ixrilix.android.ads;

/**
 * 广告类型 (the adFormat of a reply).
 */
public enum AdModel {
	/**
	 * ordinal() runs from 0 for EAdNONE to 6 for EAdIHTML5; reordering renumbers them.
	 */
	EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF, EAdHTML5, EAdIHTML5
}
