/*
 * Holds one shared record of app and device details, built once from manifest meta-data, package
 * info, telephony, display and stored preferences, and flattened into a URL query string.
 * getInstance creates it on first use. The constructor fills the fields through initFromManifest
 * and only then builds params and fullParams, so those strings reflect the device at that moment.
 * requestUrl performs a blocking GET with such a query, and getJsonValue pulls one field out of a
 * reply. hasNewVersion compares version codes, checkUpdate runs UpdateChecker on a new thread, and
 * downloadUpdate passes fullParams to StorageUtil.
 */
package cn.evranex.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final class ConnectInfo
{
    /**
     * Holds the trimmed cn.evranex.adsdk.appid meta-data value. When it is absent, collection
     * stops, so the device, version and screen fields keep their constructor defaults.
     */
    String appId;
    Map data;
    /**
     * Holds the manifest DEVICE_ID if set, otherwise the lowercased telephony id. It becomes the
     * fifteen-zero string when that id is null, empty, "0" or all zeros, and null when reading it
     * throws.
     */
    String deviceId;
    /**
     * It is created with the no-argument Handler constructor, so it binds to the Looper of the
     * thread that first calls getInstance. That thread needs a Looper, or construction throws.
     */
    Handler handler;
    String params;
    /**
     * Equals params, plus "&" and the stored install referrer when one exists. downloadUpdate
     * sends this string.
     */
    String fullParams;
    private String appVersion;
    private String countryCode;
    private Context context;
    private String deviceName;
    private String installReferral;
    private String language;
    private String libraryVersion;
    private String osType;
    private String osVersion;
    private String screenDensity;
    private String screenHeight;
    private String screenLayoutSize;
    private String screenWidth;
    /**
     * Starts at 1 and is replaced by the package versionCode. With no app id it stays 1, so any
     * server code above 1 counts as newer.
     */
    private int versionCode;
    
    private ConnectInfo(Context context)
    {
        deviceId = "";
        deviceName = "";
        osType = "";
        osVersion = "";
        countryCode = "";
        language = "";
        appId = "";
        appVersion = "";
        versionCode = 1;
        libraryVersion = "";
        screenDensity = "";
        screenLayoutSize = "";
        screenWidth = "";
        screenHeight = "";
        params = "";
        installReferral = "";
        fullParams = "";
        data = new HashMap();
        this.context = context;
        // Must run before the query is built, because every appended value comes from the fields
        // it fills.
        initFromManifest();
        handler = new Handler();
        // Each key up to library_version is followed by '&'. After that, each optional or later
        // pair adds its own leading '&'.
        params = (new StringBuilder(String.valueOf(params))).append("device_id=").append(deviceId).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("device_name=").append(deviceName).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("os_type=").append(osType).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("os_version=").append(osVersion).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("country_code=").append(countryCode).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("language=").append(language).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("s=").append(appId).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("app_version=").append(appVersion).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("library_version=").append(libraryVersion).toString();
        // Both values come from the same display query and stay empty when it throws, so they are
        // added only together, e.g. "&screen_density=420&screen_layout_size=2".
        if(screenDensity.length() > 0 && screenLayoutSize.length() > 0)
        {
            params = (new StringBuilder(String.valueOf(params))).append("&").toString();
            params = (new StringBuilder(String.valueOf(params))).append("screen_density=").append(screenDensity).append("&").toString();
            params = (new StringBuilder(String.valueOf(params))).append("screen_layout_size=").append(screenLayoutSize).toString();
        }
        // Width and height are appended even when empty, giving "&screen_width=&screen_height=" if
        // the display could not be read.
        params = (new StringBuilder(String.valueOf(params))).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("screen_width=").append(screenWidth).toString();
        params = (new StringBuilder(String.valueOf(params))).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("screen_height=").append(screenHeight).toString();
        Logger.debug("Connect", "Connect", "URL parameters: " + params);
        fullParams = params;
        // The stored referrer is appended raw after an '&', with no key name added here.
        if(!installReferral.equals(""))
            fullParams = (new StringBuilder(String.valueOf(fullParams))).append("&").append(installReferral).toString();
    }
    
    /**
     * Reads the app id, version, device, locale, display and install referrer into the fields.
     * Missing meta-data and the failures it catches are logged and leave later fields at their
     * defaults instead of throwing.
     */
    private void initFromManifest()
    {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try
        {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo == null || applicationInfo.metaData == null)
            {
                Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
                return;
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
            return;
        }
        String appIdFromManifest = applicationInfo.metaData.getString("cn.evranex.adsdk.appid");
        if(appIdFromManifest != null && !appIdFromManifest.equals(""))
        {
            appId = appIdFromManifest.trim();
            try
            {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                osType = "android";
                deviceName = Build.MODEL;
                // Only the model name is URL-encoded; for example, "Pixel 7" becomes "Pixel+7".
                // The single-argument encode uses the platform default charset.
                deviceName = URLEncoder.encode(deviceName);
                osVersion = Build.VERSION.RELEASE;
                countryCode = Locale.getDefault().getCountry();
                language = Locale.getDefault().getLanguage();
                libraryVersion = "3.0";
                SharedPreferences sharedPreferences = context.getSharedPreferences("cjPrefrences", Context.MODE_PRIVATE);
                String deviceIdFromManifest = applicationInfo.metaData.getString("DEVICE_ID");
                // A DEVICE_ID meta-data value takes priority and skips the telephony lookup.
                if(deviceIdFromManifest == null || deviceIdFromManifest.equals(""))
                {
                    TelephonyManager telephonyManager;
                    try
                    {
                        // getDeviceId can throw, for example without the phone-state permission.
                        // The catch below then sets deviceId to null, which the query string shows
                        // as "device_id=null".
                        telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        int deviceIdInvalid;
                        if(telephonyManager != null)
                            deviceId = telephonyManager.getDeviceId();
                        Logger.debug("Connect", "initMetaData", (new StringBuilder("deviceID: ")).append(deviceId).toString());
                        deviceIdInvalid = 0;
                        if(deviceId == null)
                        {
                            Logger.error("Connect", "initMetaData", "Device id is null.");
                            deviceIdInvalid = 1;
                        }
                        else
                        if(deviceId.length() == 0 || deviceId.equals("000000000000000") || deviceId.equals("0"))
                        {
                            Logger.error("Connect", "initMetaData", "Device id is empty or an emulator.");
                            deviceIdInvalid = 1;
                        } else
                        {
                            deviceId = deviceId.toLowerCase();
                        }
                        // Null, empty and "0" ids all end up as the fifteen-zero string.
                        if(deviceIdInvalid != 0)
                            deviceId = "000000000000000";
                    }
                    catch(Exception e)
                    {
                        Logger.error("Connect", "initMetaData", (new StringBuilder("Error getting deviceID. e: ")).append(e.toString()).toString());
                        deviceId = null;
                    }
                } else
                {
                    deviceId = deviceIdFromManifest;
                    Logger.debug("Connect", "initMetaData", (new StringBuilder("Using manifest device id = ")).append(deviceId).toString());
                }
                
                try
                {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    Configuration configuration = context.getResources().getConfiguration();
                    screenDensity = (new StringBuilder()).append(displayMetrics.densityDpi).toString();
                    // The mask keeps only the size-class bits of screenLayout, so the value is a
                    // small integer such as 2.
                    screenLayoutSize = (new StringBuilder()).append(Configuration.SCREENLAYOUT_SIZE_MASK & configuration.screenLayout).toString();
                    screenWidth = (new StringBuilder()).append(displayMetrics.widthPixels).toString();
                    screenHeight = (new StringBuilder()).append(displayMetrics.heightPixels).toString();
                }
                catch(Exception e)
                {
                    Logger.error("Connect", "initMetaData", (new StringBuilder("Error getting screen density/dimensions/layout: ")).append(e.toString()).toString());
                }
                String installReferralFromPrefs = sharedPreferences.getString("InstallReferral", null);
                // An empty stored referrer is ignored, so fullParams then equals params.
                if(installReferralFromPrefs != null && !installReferralFromPrefs.equals(""))
                    installReferral = installReferralFromPrefs;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
            }
            return;
        }
        Logger.error("Connect", "initMetaData", "APP_ID can't be empty.");
    }
    
    /**
     * Returns true only when the server code parses as an integer larger than versionCode. A null,
     * non-numeric or equal value gives false; for example, with versionCode 5, "6" gives true,
     * while "5" and "abc" give false.
     */
    final boolean hasNewVersion()
    {
        int serverVersion = 0;
        try
        {
            if(UpdateApp.serverVersionCode != null)
                serverVersion = Integer.parseInt(UpdateApp.serverVersionCode);
        }
        catch(Exception e)
        {
            serverVersion = 0;
        }
        if(versionCode < serverVersion)
            return true;
        else
            return false;
    }
    
    /**
     * Takes the text from the first '{' to the last '}', which drops any wrapper around the JSON,
     * and then returns the string stored under key. For example, cb({"v":"7"}) with key v gives 7.
     * Null or empty input, missing braces, invalid JSON or a missing key all give "-1".
     */
    String getJsonValue(String jsonString, String key)
    {
        JSONObject result = null;
        String value = "";
        try{
            if(jsonString  == null || jsonString  == "" || jsonString.trim() == ""){
            	value = "-1";
                return value;
            }
            int start = jsonString.indexOf("{");
            int end = jsonString.lastIndexOf("}");
            if(start == -1 || end == -1){
                value = "-1";
                return value;
            }
            String json = jsonString.substring(start, end + 1);
            Logger.debug("Connect", "getValueFromJson", json);
            result = new JSONObject(json);
            if(result != null){
                value = result.getString(key);
                if(value == null || "".equals(value)){
                    return value;
                }
            }
        }catch(Exception e){
            Logger.error("Connect", "getValueFromJson", e.toString());
            value = "-1";
        }
        return value;
    }
    
    void downloadUpdate()
    {
        // Sends fullParams, so the install referrer is included when one was stored.
        StorageUtil.startDownload(context, fullParams);
    }
    
    /**
     * Returns at once, because the check itself runs on a new thread given this instance and the
     * listener.
     */
    void checkUpdate(UpdateListener listener)
    {
        (new Thread(new UpdateChecker(this, listener))).start();
    }
    
    /**
     * Appends params to url with no separator, so url must supply the '?'. Returns the body with
     * line breaks removed, or null on a status of 400 or more or on any exception, including a
     * 20-second connect or read timeout. The call blocks, so it cannot run on Android's main
     * thread.
     */
    String requestUrl(String url, String params)
    {
        long startTime = System.currentTimeMillis();
        String text = null;
        HttpURLConnection conn = null;
        BufferedReader br = null; 
        try{
            String fullUrl = (url + params).replaceAll(" ", "%20");
            Logger.debug("Connection", "connectToURL", " start connection");
            conn = (HttpURLConnection)new URL(fullUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.usingProxy()) {
                Logger.debug("Connection", "connectToURL", " is using proxy");
            }
            int responseCode = conn.getResponseCode();
            if(responseCode < HttpURLConnection.HTTP_BAD_REQUEST){
                br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // readLine drops line terminators, so a multi-line reply is joined into one line.
                text = sb.toString();
                Logger.error("Connection", "connectToURL", text);
            }
            Logger.debug("Connection", "connectToURL"," ====== Connection "+ (System.currentTimeMillis() - startTime));
        }catch(Exception e){
            Logger.error("Connection", "connectToURL", "Exception: " + e.toString());
        }finally{
            if (conn != null)
                conn.disconnect();
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }
    
    /**
     * Creates the instance on the first call only. Later calls ignore their Context and return the
     * object built with the first one.
     */
    static ConnectInfo getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new ConnectInfo(context);
        }
         return instance;
    }
    
    private static ConnectInfo instance = null;
}
