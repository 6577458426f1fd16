/*
 * Looks up the SDK's UI strings by key for the default locale. zh_CN and zh_TW get their own
 * tables and every other locale, plain "zh" included, gets English, so translate("ok") returns
 * "确定" under zh_CN and "OK" under en_US.
 */
package cn.ralrinor.adbanner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文本切换组件
 */
public class LocalizedStrings {

	/**
	 * Each key's index must match the same index in all three value arrays; a table of a different
	 * length is never loaded into the cache.
	 */
	static String[] keys = { "sure_dow", "sure_dow_again", "tip", "ok",
			"cancel", "downloading", "no_SDCard", "download_manager",
			"stop_download", "download_again", "freedow", "networkingfails" };

	/**
	 * 从1-5分别为是否确定下载，是否确定重新下载，提示，确定，取消
	 */
	static String[] zhCnValues = { "确定下载吗?", "确定重新下载?", "提示", "确定", "取消",
			"正在下载", "未加载SD card", "Nimbus 下载管理器", "下载中断", "重新下载", "免费下载",
			"联网失败，请检查网络设置！" };

	/**
	 * 从1-5分别为是否确定下载，是否确定重新下载，提示，确定，取消
	 */
	static String[] zhTwValues = { "確定下載嗎?", "確定重新下載?", "提示", "確定", "取消",
			"正在下載", "未載入SD card", "Nimbus 下載管理器", "下載中斷", "重新下載", "免费下載",
			"聯網失敗，請檢查網路設置" };

	static String[] enValues = { "Are you sure download?",
			"Are you sure download again?", "Tip", "OK", "Cancel",
			"Downloading", "Removed SD card", "Nimbus Download Manager",
			"STOP! ", "Download Again", "Free Download",
			"Networking fails, check the network settings!" };

	/**
	 * Shared by all calls and refilled from the current locale's table on each call, so it always
	 * reflects the latest locale.
	 */
	static Map cache = new HashMap();

	public static String translate(String name) {

		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.CHINA)) {
			if (keys.length == zhCnValues.length) {
				for (int i = 0; i < keys.length; i++) {
					cache.put(keys[i], zhCnValues[i]);
				}
			}

			// Unknown keys return null.
			return (String) cache.get(name);
		} else if (locale.equals(Locale.TAIWAN)) {
			if (keys.length == zhTwValues.length) {
				for (int i = 0; i < keys.length; i++) {
					cache.put(keys[i], zhTwValues[i]);
				}
			}

			return (String) cache.get(name);
		} else {
			if (keys.length == enValues.length) {
				for (int i = 0; i < keys.length; i++) {
					cache.put(keys[i], enValues[i]);
				}
			}

			return (String) cache.get(name);
		}

	}

}
