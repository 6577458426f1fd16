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
    String appId;
    Map data;
    String deviceId;
    Handler handler;
    String params;
    String url;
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
        url = "";
        data = new HashMap();
        this.context = context;
        initFromManifest();
        handler = new Handler();
        params = (new StringBuilder(String.valueOf(params))).append("device_id=").append(deviceId).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("device_name=").append(deviceName).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("os_type=").append(osType).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("os_version=").append(osVersion).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("country_code=").append(countryCode).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("language=").append(language).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("s=").append(appId).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("app_version=").append(appVersion).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("library_version=").append(libraryVersion).toString();
        if(screenDensity.length() > 0 && screenLayoutSize.length() > 0)
        {
            params = (new StringBuilder(String.valueOf(params))).append("&").toString();
            params = (new StringBuilder(String.valueOf(params))).append("screen_density=").append(screenDensity).append("&").toString();
            params = (new StringBuilder(String.valueOf(params))).append("screen_layout_size=").append(screenLayoutSize).toString();
        }
        params = (new StringBuilder(String.valueOf(params))).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("screen_width=").append(screenWidth).toString();
        params = (new StringBuilder(String.valueOf(params))).append("&").toString();
        params = (new StringBuilder(String.valueOf(params))).append("screen_height=").append(screenHeight).toString();
        Logger.debug("Connect", "Connect", "URL parameters: " + params);
        url = params;
        if(!installReferral.equals(""))
            url = (new StringBuilder(String.valueOf(url))).append("&").append(installReferral).toString();
    }
    
    private void initFromManifest()
    {
        PackageManager packagemanager = context.getPackageManager();
        ApplicationInfo applicationinfo;
        try
        {
            applicationinfo = packagemanager.getApplicationInfo(context.getPackageName(), 128);
            if(applicationinfo == null || applicationinfo.metaData == null)
            {
                Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
                return;
            }
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
            return;
        }
        String s = applicationinfo.metaData.getString("cn.evranex.adsdk.appid");
        if(s != null && !s.equals(""))
        {
            appId = s.trim();
            try
            {
                PackageInfo packageinfo = packagemanager.getPackageInfo(context.getPackageName(), 0);
                appVersion = packageinfo.versionName;
                versionCode = packageinfo.versionCode;
                osType = "android";
                deviceName = Build.MODEL;
                deviceName = URLEncoder.encode(deviceName);
                osVersion = android.os.Build.VERSION.RELEASE;
                countryCode = Locale.getDefault().getCountry();
                language = Locale.getDefault().getLanguage();
                libraryVersion = "3.0";
                SharedPreferences sharedpreferences = context.getSharedPreferences("cjPrefrences", 0);
                String s1 = applicationinfo.metaData.getString("DEVICE_ID");
                if(s1 == null || s1.equals(""))
                {
                    TelephonyManager telephonymanager;
                    try
                    {
                        telephonymanager = (TelephonyManager)context.getSystemService("phone");
                        int i;
                        if(telephonymanager != null)
                            deviceId = telephonymanager.getDeviceId();
                        Logger.debug("Connect", "initMetaData", (new StringBuilder("deviceID: ")).append(deviceId).toString());
                        i = 0;
                        if(deviceId == null)
                        {
                            Logger.error("Connect", "initMetaData", "Device id is null.");
                            i = 1;
                        }
                        else
                        if(deviceId.length() == 0 || deviceId.equals("000000000000000") || deviceId.equals("0"))
                        {
                            Logger.error("Connect", "initMetaData", "Device id is empty or an emulator.");
                            i = 1;
                        } else
                        {
                            deviceId = deviceId.toLowerCase();
                        }
                        if(i != 0)
                            deviceId = "000000000000000";
                    }
                    catch(Exception exception)
                    {
                        Logger.error("Connect", "initMetaData", (new StringBuilder("Error getting deviceID. e: ")).append(exception.toString()).toString());
                        deviceId = null;
                    }
                } else
                {
                    deviceId = s1;
                    Logger.debug("Connect", "initMetaData", (new StringBuilder("Using manifest device id = ")).append(deviceId).toString());
                }
                
                try
                {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
                    Configuration configuration = context.getResources().getConfiguration();
                    screenDensity = (new StringBuilder()).append(displaymetrics.densityDpi).toString();
                    screenLayoutSize = (new StringBuilder()).append(0xf & configuration.screenLayout).toString();
                    screenWidth = (new StringBuilder()).append(displaymetrics.widthPixels).toString();
                    screenHeight = (new StringBuilder()).append(displaymetrics.heightPixels).toString();
                }
                catch(Exception exception1)
                {
                    Logger.error("Connect", "initMetaData", (new StringBuilder("Error getting screen density/dimensions/layout: ")).append(exception1.toString()).toString());
                }
                String s2 = sharedpreferences.getString("InstallReferral", null);
                if(s2 != null && !s2.equals(""))
                    installReferral = s2;
            }
            catch(PackageManager.NameNotFoundException namenotfoundexception1)
            {
                Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
            }
            return;
        }
        Logger.error("Connect", "initMetaData", "APP_ID can't be empty.");
    }
    
    final boolean hasNewVersion()
    {
        int i = 0;
        try
        {
            if(UpdateApp.serverVersionCode != null)
                i = Integer.parseInt(UpdateApp.serverVersionCode);
        }
        catch(Exception exception)
        {
            i = 0;
        }
        if(versionCode < i)
            return true;
        else
            return false;
    }
    
    String getJsonValue(String jsonString, String type)
    {
        JSONObject result = null;
        String title = "";
        try{
            if(jsonString  == null || jsonString  == "" || jsonString.trim() == ""){
            	title = "-1";
                return title;
            }
            int s = jsonString.indexOf("{");
            int e = jsonString.lastIndexOf("}");
            if(s == -1 || e == -1){
                title = "-1";
                return title;
            }
            String json = jsonString.substring(s, e + 1);
            Logger.debug("Connect", "getValueFromJson", json);
            result = new JSONObject(json);
            if(result != null){
                title = result.getString(type);
                if(title == null || "".equals(title)){
                    return title;
                }
            }
        }catch(Exception e){
            Logger.error("Connect", "getValueFromJson", e.toString());
            title = "-1";
        }
        return title;
    }
    
    void downloadUpdate()
    {
        StorageUtil.startDownload(context, url);
    }
    
    void checkUpdate(UpdateListener listener)
    {
        (new Thread(new UpdateChecker(this, listener))).start();
    }
    
    String requestUrl(String url, String params)
    {
        long lastTime = System.currentTimeMillis();
        String text = null;
        HttpURLConnection conn = null;
        BufferedReader br = null; 
        try{
            String full_url = (url + params).replaceAll(" ", "%20");
            Logger.debug("Connection", "connectToURL", " start connection");
            URL con_url = new URL(full_url);
            conn = (HttpURLConnection)con_url.openConnection();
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
                text = sb.toString();
                Logger.error("Connection", "connectToURL", text);
            }
            Logger.debug("Connection", "connectToURL"," ====== Connection "+ (System.currentTimeMillis() - lastTime));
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
