/*
 * Bridges a web-based app wall to the device: most public methods are marked for
 * JavascriptInterface, so page script can call them once the object is registered on a WebView.
 * fetchServerValue, plusPointsOnline and subPointsOnline follow one pattern: they load the app id,
 * secret and saved uuid, generating the uuid if absent, and give up with an empty or false result
 * if any is empty. Otherwise they build a query URL carrying a hash, request it, bump counter "r",
 * and treat JSON code "0" as success. downloadApk chooses between starting a WallDownloadTask
 * thread, launching the install activity, or opening an app. Local points, files and package
 * checks are delegated to AdUtils and AdWallManager.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class AdWallClient {

	/**
	 * The wall list and the points endpoints read the same system property "adbanner.server" but
	 * fall back to different hosts; once the property is set, both point at one server.
	 */
	final private String wallListUrl = System.getProperty("adbanner.server", "http://appwall.example") + "/appwall/list.do?";
	
	final private String baseUrl = System.getProperty("adbanner.server", "http://mgr.example") + "/adif/s/";
	/**
	 * Instance initializers run in declaration order, so baseUrl is already set when these three
	 * endpoint URLs are built.
	 */
	final private String addUrl = baseUrl + "add?";
	final private String subUrl = baseUrl + "sub?";
	final private String getUrl = baseUrl + "get?";

	/**
	 * Must be an Activity for showDownloadNotification and finishActivity, which cast it.
	 */
	Context context;
    
    public AdWallClient(Context context) {
    	this.context = context;
    }	
    
    @JavascriptInterface
    public String fetchServerValue() {
    	
    	// The empty string is returned to script for missing credentials, an empty response, a
    	// non-zero code or a parse error.
    	String res = "";
    	
    	String appId = AdUtils.getAppId(context);
    	String appKey = AdUtils.getAppSecret(context);
    	String uuid = AdUtils.getSavedUuid(context);
    	String timestamp = String.valueOf(System.currentTimeMillis());
   		// A null or empty saved uuid triggers generation; the check below still rejects the call
   		// if generation also yields nothing.
   		if(uuid == null || uuid.length() == 0) {
   			uuid = AdUtils.generateUuid(context);
   		}
   		if(appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0 || uuid == null || uuid.length() == 0)
   			return res;
   		StringBuilder urlSb = new StringBuilder();
   		// The parts are joined with no separators: endpoint, "q=", uuid, the hash of
   		// uuid+appId+secret+timestamp, then appId and timestamp. For example, uuid "u1", appId "7"
   		// and time "1700" give get?q=u1<hash>71700. The secret goes into the hash input only.
   		urlSb.append(getUrl).append("q=").append(uuid).append(AdUtils.hash(uuid + appId + appKey + timestamp));
   		urlSb.append(appId).append(timestamp);
   		String response = AdUtils.requestUrl(context, urlSb.toString());
   		// The counter is bumped after every request attempt, whether or not a response came back.
   		AdDatabase.incrementCounter(context, "r");
   		if(response == null || response.length() == 0) 
   			return res;
   		try {
			JSONObject json = new JSONObject(response.toString());
			// Only code "0" counts as success, and then the value under "s" is returned; any other
			// code or a JSON error falls through to the empty result.
			if(AdUtils.getJsonString(json, "c").equals("0")) {
				return AdUtils.getJsonString(json, "s");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
   		return res;
    }
    
    @JavascriptInterface
    public boolean plusPointsOnline(long plusCent) {

    	String appId = AdUtils.getAppId(context);
    	String appKey = AdUtils.getAppSecret(context);
    	String uuid = AdUtils.getSavedUuid(context);
    	String timestamp = String.valueOf(System.currentTimeMillis());
   		if(uuid == null || uuid.length() == 0) {
   			uuid = AdUtils.generateUuid(context);
   		}
   		if(appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0 || uuid == null || uuid.length() == 0)
   			return false;
   		StringBuilder urlSb = new StringBuilder();
   		urlSb.append(addUrl).append("q=").append(uuid).append(AdUtils.hash(uuid + appId + appKey + timestamp));
   		// Same layout as the query URL, with the amount appended as a decimal number after the
   		// timestamp.
   		urlSb.append(appId).append(timestamp).append(String.valueOf(plusCent));
   		String response = AdUtils.requestUrl(context, urlSb.toString());
   		AdDatabase.incrementCounter(context, "r");
   		if(response == null || response.length() == 0) 
   			return false;
   		try {
			JSONObject json = new JSONObject(response.toString());
			if(AdUtils.getJsonString(json, "c").equals("0")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
   		return false;
    }
    
    @JavascriptInterface
    public boolean subPointsOnline(long subCent) {
    	
    	String appId = AdUtils.getAppId(context);
    	String appKey = AdUtils.getAppSecret(context);
    	String uuid = AdUtils.getSavedUuid(context);
    	String timestamp = String.valueOf(System.currentTimeMillis());
   		if(uuid == null || uuid.length() == 0) {
   			uuid = AdUtils.generateUuid(context);
   		}
   		if(appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0 || uuid == null || uuid.length() == 0)
   			return false;
   		StringBuilder urlSb = new StringBuilder();
   		urlSb.append(subUrl).append("q=").append(uuid).append(AdUtils.hash(uuid + appId + appKey + timestamp));
   		// Mirrors plusPointsOnline, but targets the sub endpoint.
   		urlSb.append(appId).append(timestamp).append(String.valueOf(subCent));
   		String response = AdUtils.requestUrl(context, urlSb.toString());
   		AdDatabase.incrementCounter(context, "r");
   		if(response == null || response.length() == 0) 
   			return false;
   		try {
			JSONObject json = new JSONObject(response.toString());
			if(AdUtils.getJsonString(json, "c").equals("0")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
   		return false;
    }
    
    /**
     * Unlike the server calls, this URL carries no timestamp or hash; the secret is only checked
     * for presence.
     */
    public String buildWallListUrl() {
    	
    	String res = "";
    	
    	String appId = AdUtils.getAppId(context);
    	String appKey = AdUtils.getAppSecret(context);
    	String uuid = AdUtils.getSavedUuid(context);
   		if(uuid == null || uuid.length() == 0) {
   			uuid = AdUtils.generateUuid(context);
   		}
   		if(appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0 || uuid == null || uuid.length() == 0)
   			return res;
   		StringBuffer sb = new StringBuffer();
   		// For example, uuid "u1" and appId "7" give wallListUrl followed by "uuid=u1&pid=7".
   		sb.append(wallListUrl).append("uuid=").append(uuid).append("&pid=").append(appId);
   		return sb.toString();
    	
    }
    
    @JavascriptInterface
    public boolean addLocalPoints(long cent) {
    	
    	return AdWallManager.plusUserLocalPoints(context, cent);
    	
    }
    
    @JavascriptInterface
    public long getLocalPoints() {
    	
    	return AdWallManager.qeuryUserLocalPoints(context);
    	
    }
    
    @JavascriptInterface
    public boolean subtractLocalPoints(long subCent) {
    	
    	return AdWallManager.subUserLocalPoints(context, subCent);
    	
    }
    
    @JavascriptInterface
    public void downloadApk(String ext, String adId, String rsd, String apkUrl, String plusCent, String type) {
    	
    	// Nothing happens at all unless external storage reports MEDIA_MOUNTED.
    	String state = Environment.getExternalStorageState();  // check the status of external storage
		// For ".../a/game.apk", the last '.' follows the last '/', so the suffix is ".apk",
		// apkName is "game" and orgName is "game.apk". For ".../a/game", the last '.' sits in the
		// host before the last '/', so the suffix is "" and the name is "game".
		String suffix = apkUrl.lastIndexOf(".") > apkUrl.lastIndexOf("/") ? apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length()) : ""; // get the suffix of the url
		String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length() - suffix.length()); // get the name  of the apk
		String orgName = apkName + suffix;
		File orgFile = AdUtils.getDownloadFile(context, orgName);
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// The thread is built before any checks and starts only on the download branch with a
			// network present.
			Thread downloadThread = new Thread(new WallDownloadTask(this, ext, adId, rsd, apkName, suffix, apkUrl, orgName, plusCent, type)); // create a new thread object
			if(orgFile != null) {
				boolean notInstalled = false;
				// readFileText yields the package name read from the local file; a null or empty
				// result sets notInstalled.
				if((readFileText(orgFile) == null || readFileText(orgFile).length() == 0)) {
					notInstalled = true;
				}
				boolean needsDownload = false;
				// needsDownload is set when AdUtils.shouldDownload or shouldRedownload returns
				// true for the URL, wrapped here as isInstalled and isDownloaded.
				if(isInstalled(apkUrl) || isDownloaded(apkUrl))
					needsDownload = true;
				if(needsDownload) {
					// The ad event with code 1 is reported before the network check, so it is sent
					// even when the download cannot start.
					AdUtils.reportAdEvent(context, ext, adId, rsd, 1);
					if(AdUtils.isNetworkAvailable(context)) {
						downloadThread.start();
					} else {
						AdUtils.showToast(context, LocalizedStrings.translate("networkingfails"));
					}
				} else {
					// With no download needed and none in progress, an unreadable package launches
					// the install activity; otherwise the app is opened by its package name.
					if(!isDownloading(apkUrl)){
						if(notInstalled) {
							startInstallActivity(orgFile, ext, adId, rsd, plusCent, type);
						}
						if(!notInstalled) {
							installApk(readFileText(orgFile));
						}
					}
				}
				// This is checked again after the branches, so the toast can also follow a
				// download that has just started.
				if(isDownloading(apkUrl)) {
					showToast(LocalizedStrings.translate("downloading"));
				}
			}
		}
    	
    }
    

	public void showDownloadNotification(int iconId, String tickerText, String title, String msg) {
		
		// The fixed notificationId means each call replaces the previous notification. Tapping it
		// reopens AdSpotActivity with action "DOWNLOADMNG".
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
        PendingIntent contentIntent = null;
        Intent intent = new Intent(((Activity) context).getBaseContext(), AdSpotActivity.class);
        intent.setAction("DOWNLOADMNG");
        contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
    	notification.setLatestEventInfo(context, title, msg, contentIntent);
        notificationManager.notify(notificationId, notification);

	}
	
    public Map readFileMap(File file) {
    	return AdUtils.readFileMap(context, file);
    }
    
    @JavascriptInterface
    public boolean saveTypedValue(String key, int plus, String value) {
    	return AdUtils.saveTypedValue(context, key, plus, value);
    }
    
    @JavascriptInterface
    public boolean updateTypedValue(String key, int plus, String value) {
    	// Behaves the same as saveTypedValue; both call AdUtils.saveTypedValue.
    	return AdUtils.saveTypedValue(context, key, plus, value);
    }
    
    @JavascriptInterface
    public void saveValue(String key, String value) {
    	AdUtils.saveValue(context, key, value);
    }
    
    @JavascriptInterface
    public void finishActivity() {
    	((Activity)context).finish();
    }

	/**
	 * Only the file's name, not its path, travels in the extras under action "INSTALL_RUN",
	 * together with the ad fields and "install_from" set to "ADWALL".
	 */
	public void startInstallActivity(File srcFile, String ext, String adId, String rsd, String plusCent, String type) {
		
		Intent adIntent = new Intent(context, AdSpotActivity.class);
		adIntent.setAction("INSTALL_RUN");
		Bundle bundle = new Bundle();
		bundle.putString("file", srcFile.getName());
		bundle.putString("install_from", "ADWALL");
		bundle.putString("ext", ext);
		bundle.putString("adId", adId);
		bundle.putString("rsd", rsd);
		bundle.putString("plusCent", plusCent);
		bundle.putString("type", type);
		adIntent.putExtras(bundle);
		context.startActivity(adIntent);
		
	}
	
	public String readFileText(File file) {
		// Returns the package name parsed from the file by AdUtils.getApkPackage, not the file's
		// text.
		return AdUtils.getApkPackage(context, file);
	}
	
	@JavascriptInterface
	public boolean isRunning(String packageName) {
		return AdUtils.isRunning(context, packageName);
	}
	
	@JavascriptInterface
	public boolean isDownloading(String apkUrl) {
		return AdUtils.isDownloading(context, apkUrl);
	}
	
	@JavascriptInterface
	public boolean isDownloaded(String apkUrl) {
		// Returns AdUtils.shouldRedownload; isInstalled below returns AdUtils.shouldDownload.
		return AdUtils.shouldRedownload(context, apkUrl);
	}
	
	@JavascriptInterface
	public boolean isInstalled(String apkUrl) {
		return AdUtils.shouldDownload(context, apkUrl);
	}
	
	@JavascriptInterface
	public boolean isPackageInstalled(String apkPackageName) {
		return AdUtils.isPackageInstalled(context, apkPackageName);
	}
	
	@JavascriptInterface
	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public boolean installApk(String apkName) {
		// downloadApk passes a package name here; AdUtils.openApp does the opening.
		return AdUtils.openApp(context, apkName);
	}
    
	@JavascriptInterface
	public String getSettingValue(String key) {
		return AdUtils.getSettingValue(context, key);
	}
    
    int notificationId = 2;
    NotificationManager notificationManager = null;
    
    @JavascriptInterface
    public String getAppKey() {
    	// Returns the same app secret that goes into the request hashes.
    	return AdUtils.getAppSecret(context);
    }
    @JavascriptInterface
    public String getChannel() {
    	return AdUtils.getChannel(context);
    }
    @JavascriptInterface
    public String getAppVersion() {
    	return AdUtils.getAppVersion(context);
    }
    @JavascriptInterface
    public String getSdkVersion() {
    	return AdUtils.getSdkVersion(context);
    }
    @JavascriptInterface
    public String getPhoneModel() {
    	return AdUtils.getPhoneModel(context);
    }
    @JavascriptInterface
    public int getScreenWidth() {
    	return AdUtils.getScreenWidth(context);
    }
    @JavascriptInterface
    public int getScreenHeight() {
    	return AdUtils.getScreenHeight(context);
    }
    @JavascriptInterface
    public String getOsVersion() {
    	return AdUtils.getOsVersion(context);
    }
	
}
