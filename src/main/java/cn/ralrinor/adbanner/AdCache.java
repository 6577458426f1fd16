package cn.ralrinor.adbanner;

// 当前广告（AdSpotActivity 的 WEB 等模式使用）
class AdCache {
	/**
	 * A shared static. Click tasks read it when they run, so it must be set before that.
	 */
	static AdInfo currentAd;
}
