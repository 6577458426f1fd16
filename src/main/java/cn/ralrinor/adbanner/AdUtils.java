/*
 * Static helpers for the ad banner: device and app facts, a per-install UUID kept in the adbanner
 * preferences, HTTP GETs, ad loading, event reports, resumable downloads and APK installs. Ad
 * fetches and reports both build their URLs from server(), the app id and the UUID, and both go
 * through requestUrl, which returns null on any failure. Downloads keep a progress record per URL
 * in the downloadinfo preferences and a map of active file names in memory. shouldDownload,
 * shouldRedownload and isDownloadComplete read both to tell a missing, an interrupted and a
 * finished file apart.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 工具类：设置、广告获取与上报、下载与安装
 * 
 * 上报事件: 0 展示, 1 点击, 2 开始, 3 取消/错误, 4 完成, 5 安装开始/展示页面, 6 已安装, 7 安装后
 */
public class AdUtils {

	// WAPAD 展示的广告id
	static Map titleMap = new HashMap();

	// 正在下载的文件名 -> url
	static Map activeDownloads = new ConcurrentHashMap();

	// 最近一次获取广告的状态: 0 成功, -9 失败
	static int adStatus = 0;

	/**
	 * Animation code from the last successful banner load; it is "0" until then.
	 */
	private static String animationType = "0";

	private static final String PREFS = "adbanner";

	/**
	 * Preferences file that holds one progress record per URL while that URL downloads; the record
	 * is removed when the download completes.
	 */
	private static final String RECORDS = "downloadinfo";

	static String server() {
		// The property is read on every call, so it can be changed at run time; without it the
		// built-in host is used.
		return System.getProperty("adbanner.server", "http://mgr.example");
	}

	static String getAppId(Context context) {
		return AdManager.getAppId();
	}

	static String getAppSecret(Context context) {
		return AdManager.getAppSecret();
	}

	static int getRefreshInterval(Context context) {
		// A zero or negative setting falls back to 30.
		return AdManager.getRefreshSeconds() > 0 ? AdManager.getRefreshSeconds() : 30;
	}

	static int getSwitchInterval(Context context) {
		// A zero or negative setting falls back to 5.
		return AdManager.getCloseDelay() > 0 ? AdManager.getCloseDelay() : 5;
	}

	static int getAdStatus(Context context) {
		return adStatus;
	}

	static Object getAnimationType(Context context) {
		return animationType;
	}

	static String getSavedUuid(Context context) {
		return getPreferences(context, PREFS).getString("uuid", null);
	}

	static String generateUuid(Context context) {
		// Gives 32 hex characters: a random UUID with its four dashes removed.
		String uuid = UUID.randomUUID().toString().replace("-", "");
		// commit writes synchronously, so the id is stored before it is returned.
		getPreferences(context, PREFS).edit().putString("uuid", uuid).commit();
		return uuid;
	}

	/**
	 * Synchronized so that two threads cannot both find no id and then store two different ones.
	 */
	private static synchronized String uuid(Context context) {
		String uuid = getSavedUuid(context);
		return uuid != null ? uuid : generateUuid(context);
	}

	static String getChannel(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Missing metadata, a missing key and any lookup failure all give an empty string.
			return meta == null ? "" : meta.getString("channel", "");
		} catch (Exception e) {
			return "";
		}
	}

	static String getAppVersion(Context context) {
		try {
			// Returns the versionName, or an empty string if the lookup throws.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	static String getSdkVersion(Context context) {
		return "1.0";
	}

	static String getPhoneModel(Context context) {
		return Build.MODEL;
	}

	static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static int dipToPx(Context context, int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 33 dip at density 1.5 is
		// 49.5, plus 0.5 gives 50, where truncation alone would give 49.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	static float spToPx(Context context, float sp) {
		// Unlike dipToPx, this keeps the fraction and does not round.
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	// 可在任意线程调用
	static void showToast(final Context context, final String msg) {
		// Posting to the main looper lets worker threads show a toast, because a toast needs a
		// looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	static void dialPhone(Context context, String number) {
		startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	static void openWebUrl(Context context, String url) {
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static void startActivity(Context context, Intent intent) {
		// The new-task flag lets non-activity contexts, such as the application context, launch
		// activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 获取一条广告（kind: 1 广告条, 2 插屏），图片一并下载；失败返回null
	 */
	static AdInfo loadAd(Context context, int kind) {
		// A null response from requestUrl makes the JSON parse fail, so a network error, a bad
		// status and bad JSON all end in the catch and return null.
		try {
			JSONObject json = new JSONObject(requestUrl(context, server() + "/adif/ad?app=" + AdManager.getAppId()
					+ "&uuid=" + uuid(context) + "&kind=" + kind + "&w=" + AdManager.getSpotWidth() + "&h="
					+ AdManager.getSpotHeight()));
			AdInfo ad = new AdInfo();
			ad.setAdType(json.optString("adType"));
			ad.setTitle(json.optString("title"));
			ad.setText(json.optString("text"));
			ad.setExtraText(json.optString("extraText"));
			ad.setImageUrl(json.optString("imageUrl"));
			ad.setTargetUrl(json.optString("targetUrl"));
			ad.setBgUrl(json.optString("bgUrl"));
			// Each image is downloaded on this thread. An empty or bad URL leaves only that bitmap
			// null and does not fail the ad. Only bgUrl is also kept as a URL on the ad.
			ad.setIconBitmap(loadBitmap(json.optString("iconUrl")));
			ad.setImageBitmap(loadBitmap(json.optString("imgUrl")));
			ad.setRightBitmap(loadBitmap(json.optString("rightUrl")));
			ad.setBgBitmap(loadBitmap(ad.getBgUrl()));
			if (kind == 1) { // 动画和状态只属于广告条
				animationType = json.optString("anim", "0");
				adStatus = 0;
			}
			return ad;
		} catch (Exception e) {
			// A failed interstitial load leaves the banner status unchanged.
			if (kind == 1)
				adStatus = -9;
			return null;
		}
	}

	private static Bitmap loadBitmap(String url) {
		// try-with-resources closes the stream; decodeStream returns null for data it cannot
		// decode.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	static void reportAdEvent(Context context, AdInfo ad, int event) {
		// Ad-level events send ext and adid empty and use the ad's title as the id parameter.
		reportAdEvent(context, "", "", ad.getTitle(), event);
	}

	static void reportAdEvent(Context context, String ext, String adId, String rsd, int event) {
		// The response is not checked, so a failed report is dropped and not retried.
		requestUrl(context, server() + "/adif/r?app=" + AdManager.getAppId() + "&uuid=" + uuid(context) + "&ext="
				+ ext + "&adid=" + adId + "&id=" + rsd + "&e=" + event);
	}

	static void reportStatus(Context context, AdInfo ad, int event) {
		reportAdEvent(context, ad, event);
	}

	static void reportDownloadEvent(Context context, String ext, String adId, String rsd, int event) {
		reportAdEvent(context, ext, adId, rsd, event);
	}

	// 展示上报
	static void reportImpression(Context context, AdInfo ad) {
		reportAdEvent(context, ad, 0);
	}

	// GET，返回内容；出错返回null
	static String requestUrl(Context context, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds. Any status other than 200 returns null without reading
			// the body.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop; a return of 0 would end it
			// too.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 makes the digest read as a positive number, and %032x pads leading zeros,
			// so a 16-byte MD5 always gives exactly 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	static String getJsonString(JSONObject json, String key) {
		return json.optString(key, "");
	}

	static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static boolean saveTypedValue(Context context, String key, int plus, String value) {
		// The int is appended to the key: key "cent" with plus 3 is stored under "cent3".
		return getPreferences(context, PREFS).edit().putString(key + plus, value).commit();
	}

	static void saveValue(Context context, String key, String value) {
		getPreferences(context, PREFS).edit().putString(key, value).commit();
	}

	static String getSettingValue(Context context, String key) {
		return getPreferences(context, PREFS).getString(key, null);
	}

	static Map readFileMap(Context context, File file) {
		Properties map = new Properties();
		// A missing or unreadable file yields an empty map instead of an error.
		try (InputStream in = new FileInputStream(file)) {
			map.load(in);
		} catch (Exception e) {
		}
		return map;
	}

	static boolean isRunning(Context context, String packageName) {
		// Matches on process name, which by default is the package name of an app's main process.
		for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
			if (process.processName.equals(packageName))
				return true;
		}
		return false;
	}

	static File getDownloadFile(Context context, String fileName) {
		// The download folder lives inside the app's external files directory; mkdirs does nothing
		// when the folder already exists.
		File dir = new File(context.getExternalFilesDir(null), "download");
		dir.mkdirs();
		return new File(dir, fileName);
	}

	private static File fileOf(Context context, String url) {
		// The file name is everything after the last slash, so a URL ending in /apps/game.apk maps
		// to download/game.apk. A URL with no slash keeps its whole text as the name.
		return getDownloadFile(context, url.substring(url.lastIndexOf("/") + 1));
	}

	/**
	 * 下载到target（有中断记录时续传）。下载中记录 downloadinfo: 文件名#url#已下载#大小#key；完成后删除记录
	 */
	static File download(Context context, String url, File target, String key) {
		SharedPreferences records = getPreferences(context, RECORDS);
		// Registered before the try so that isDownloading sees the URL for the whole transfer; the
		// finally block removes it on every path.
		activeDownloads.put(target.getName(), url);
		try {
			// A download resumes only when both the partial file and its record exist; a file with
			// no record is rewritten from byte zero.
			long done = target.exists() && records.contains(url) ? target.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			InputStream in = conn.getInputStream();
			// Only a 206 answer continues the file. Any other status resets the count, so the
			// output stream opens without append and overwrites the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				done = 0;
			// The expected total is the bytes kept plus the body length: resuming at 4096 with a
			// 10000-byte body gives 14096.
			long size = done + conn.getContentLength();
			try (OutputStream out = new FileOutputStream(target, done > 0)) {
				byte[] buffer = new byte[8192];
				int n = 0;
				do { // 先记录，再读：第一次读取失败时也留下中断记录
					out.write(buffer, 0, n);
					done += n;
					// The record is committed after every chunk, so each 8 KB read also makes a
					// synchronous preferences write.
					records.edit().putString(url, target.getName() + "#" + url + "#" + done + "#" + size + "#" + key)
							.commit();
				} while ((n = in.read(buffer)) > 0);
			}
			in.close();
			// A short transfer keeps its record and returns null, so shouldRedownload then reports
			// the file as interrupted.
			if (done < size)
				return null;
			// isDownloadComplete treats a file as finished only after this record is removed.
			records.edit().remove(url).commit();
			return target;
		} catch (Exception e) {
			// On an exception the record from the last chunk stays in place, so a later call can
			// resume.
			return null;
		} finally {
			activeDownloads.remove(target.getName());
		}
	}

	static boolean isDownloading(Context context, String url) {
		// Searches the values because the map is keyed by file name, not by URL.
		return activeDownloads.containsValue(url);
	}

	static boolean shouldDownload(Context context, String url) {
		// True only when no file exists under the URL's name and no transfer of that URL is
		// running.
		return !fileOf(context, url).exists() && !isDownloading(context, url);
	}

	// 文件存在但下载中断
	static boolean shouldRedownload(Context context, String url) {
		return fileOf(context, url).exists() && getPreferences(context, RECORDS).contains(url)
				&& !isDownloading(context, url);
	}

	static boolean isDownloadComplete(Context context, String url) {
		return fileOf(context, url).exists() && !getPreferences(context, RECORDS).contains(url)
				&& !isDownloading(context, url);
	}

	// 已安装时返回apk的包名，否则null
	static String getApkPackage(Context context, File file) {
		// Reads the package name from the archive, then checks the installed packages. An archive
		// that cannot be parsed, or a package that is not installed, gives null.
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		return info != null && isPackageInstalled(context, info.packageName) ? info.packageName : null;
	}

	// 经 AdSpotActivity INSTALL_RUN 安装，以便上报
	static void installApk(Context context, File file, AdInfo ad) {
		// The ad activity receives the file name, the source and the ad's title as extras, and
		// does the install itself.
		Intent intent = new Intent(context, AdSpotActivity.class);
		intent.setAction("INSTALL_RUN");
		intent.putExtra("file", file.getName());
		intent.putExtra("install_from", "APK_INSTALL");
		intent.putExtra("rsd", ad.getTitle());
		startActivity(context, intent);
	}

	static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// From an activity the installer starts for a result with request code 0; any other
		// context uses the new-task launch.
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(intent, 0);
		else
			startActivity(context, intent);
	}

	static boolean openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launcher activity returns false and starts nothing.
		if (intent == null)
			return false;
		startActivity(context, intent);
		return true;
	}

	static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// the catch turns that into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
