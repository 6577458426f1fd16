package cn.ralrinor.adbanner;

/**
 * 安装信息（AdSpotActivity INSTALL_RUN 写入，PackageReceiver 读取）
 */
class AdConfig {
	// ADWALL 或 APK_INSTALL
	static String installFrom;
	// 积分墙: "1" 安装后奖励积分
	static String type;
	static String plusCent;
	// 积分墙广告标识 ext、adId、rsd（APK_INSTALL: rsd 为广告id）
	static String ext;
	static String adId;
	static String rsd;

	/**
	 * These are plain static fields, so each install that is written overwrites the previous one.
	 * Only one pending install is kept.
	 */
	static String getInstallFrom() {
		return installFrom;
	}

	static String getExt() {
		return ext;
	}

	static String getAdId() {
		return adId;
	}

	static String getRsd() {
		return rsd;
	}

	static String getAdTitle() {
		return rsd;
	}
}
