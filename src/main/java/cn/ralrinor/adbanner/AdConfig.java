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
	static String appId;
	static String placeId;
	static String channel;

	static String getInstallFrom() {
		return installFrom;
	}

	static String getAppId() {
		return appId;
	}

	static String getPlaceId() {
		return placeId;
	}

	static String getChannel() {
		return channel;
	}

	static String getAdTitle() {
		return channel;
	}
}
