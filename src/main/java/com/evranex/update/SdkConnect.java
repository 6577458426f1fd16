package com.evranex.update;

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

import cn.evranex.update.Logger;
import cn.evranex.update.UpdateListener;

/**
 * Singleton that gathers app and device details into one query string used for update checks and
 * reports.
 */
final class SdkConnect
{
	private static SdkConnect instance = null;
	private Context context = null;
	
	private String deviceName = "";
	private String osType = "";
	private String osVersion = "";
	private String countryCode = "";
	private String language = "";
	String siteId = "";
	private String appVersion = "";
	private int versionCode = 1;
	private String libraryVersion = "";
	private String screenDensity = "";
	private String screenLayoutSize = "";
	private String screenWidth = "";
	private String screenHeight = "";
	String params = "";
	private String installReferral = "";
	String deviceId = "";
	String fullParams = "";
	Map extras = new HashMap();
	Handler handler;
	
	/**
	 * initMetaData must run before the string is built. If it returns early, the remaining fields
	 * stay empty and are still sent as empty values.
	 */
	private SdkConnect(Context context)
	{
		
		this.context = context;
		initMetaData();
		// new Handler() binds to the looper of the thread that first calls getInstance, so that
		// thread must have one.
		handler = new Handler();
		params += "device_id=" + deviceId + "&";
		params += "device_name=" +  deviceName + "&";
		params += "os_type=" +  osType + "&";
		params += "os_version=" +  osVersion + "&";
		params += "country_code=" +  countryCode + "&";
		params += "language=" +  language + "&";
		params += "s=" + siteId + "&";
		params += "app_version=" + appVersion + "&";
		params += "library_version=" + libraryVersion;
		
		// Density and layout size are sent only when the screen lookup succeeded. Width and height
		// are always appended, possibly empty, e.g.
		// "...&library_version=1.0.0&screen_width=720&screen_height=1280".
		if (screenDensity.length() > 0 && screenLayoutSize.length() > 0)
		{
			params += "&";
			params += "screen_density=" + screenDensity + "&";
			params += "screen_layout_size=" + screenLayoutSize;	
		}
		params += "&";
		params += "screen_width=" + screenWidth;
		params += "&";
		params += "screen_height=" + screenHeight;
		
	
		Logger.debug("Connect", "Connect", "URL parameters: " + params);
		
		// fullParams is params plus any stored install referral, appended as is. report sends
		// fullParams.
		fullParams = params;
		
		if (!installReferral.equals(""))
			fullParams += "&" + installReferral;
	}
	
	/**
	 * The first context is kept, and contexts passed later are ignored.
	 */
	static SdkConnect getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SdkConnect(context);
		}
		
		return instance;
	}
	

	 private void initMetaData() {
		    
		    PackageManager manager = context.getPackageManager();
		    
		    try {
		      ApplicationInfo appInfo = manager.getApplicationInfo(
		          context.getPackageName(), PackageManager.GET_META_DATA);

		      if (null == appInfo 
		          || null == appInfo.metaData) {
		        Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
		        return;
		      }
		      
		      String siteId = appInfo.metaData.getString("com.evranex.adsdk.siteId");

		      if (siteId == null || siteId.equals("")) {
		        Logger.error("Connect", "initMetaData", "APP_ID can't be empty.");
		        return;
		      }
		      
		      
		      
		      this.siteId = siteId.trim();
		   
		      PackageInfo packageInfo = manager.getPackageInfo(
		          context.getPackageName(), 0);
		      this.appVersion = packageInfo.versionName;
		      this.versionCode = packageInfo.versionCode;
		      this.osType = "android";
		      
		      this.deviceName = Build.MODEL;
		      // Only the model name is URL-encoded. The other values go into the query unchanged.
		      this.deviceName =  URLEncoder.encode(this.deviceName);
		      this.osVersion = Build.VERSION.RELEASE;
		      this.countryCode = Locale.getDefault().getCountry();
		      this.language = Locale.getDefault().getLanguage();
		      this.libraryVersion = "1.0.0";
		      
		      SharedPreferences prefs = context.getSharedPreferences("cjPrefrences", Context.MODE_PRIVATE);
		      
		      String deviceIdFromManifest = appInfo.metaData.getString("DEVICE_ID");
		      
		      // A DEVICE_ID in the manifest metadata takes precedence over the telephony id.
		      if (deviceIdFromManifest != null && !"".equals(deviceIdFromManifest))
		      {
		    	  this.deviceId = deviceIdFromManifest;
		    	  Logger.debug("Connect", "initMetaData", "Using manifest device id = " + this.deviceId);
		      }else {
				try {
					// This starts from the current empty deviceId, so a missing telephony service
					// leads to the placeholder below.
					String deviceID = this.deviceId;
					boolean isDeviceIdInvalid = false;

					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null) {
						deviceID = telephonyManager.getDeviceId();
					}
					Logger.debug("Connect", "initMetaData", "deviceID: " + deviceID);

					// Null, empty, fifteen zeros or "0" all map to one fixed placeholder. Other
					// ids are lowercased.
					if (deviceID == null) {
						Logger.error("Connect", "initMetaData", "Device id is null.");
						isDeviceIdInvalid = true;
					} else if (deviceID.length() == 0
							|| deviceID.equals("000000000000000")
							|| deviceID.equals("0")) {
						Logger.error("Connect", "initMetaData","Device id is empty or an emulator.");
						isDeviceIdInvalid = true;
					}else {
						deviceID = deviceID.toLowerCase();
						isDeviceIdInvalid = false;
					}
					
					if (isDeviceIdInvalid) {
						deviceID = "emulator0000000";
					}

					this.deviceId = deviceID;					
				} catch (Exception e) {
					Logger.error("Connect", "initMetaData", "Error getting deviceID. e: " + e.toString());
					// After a failure deviceId is null, and the constructor writes it as
					// "device_id=null".
					this.deviceId = null;
				}
		      }
		      
		      try {
		    		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    	    DisplayMetrics metrics = new DisplayMetrics();
		    	    wm.getDefaultDisplay().getMetrics(metrics);
		    	    Configuration config = context.getResources().getConfiguration();
		    	    screenDensity = "" + metrics.densityDpi;

		    	    // Extract the screen size bits from the layout configuration.
		    	    int screenLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		    	    // This holds the masked size constant, e.g. SCREENLAYOUT_SIZE_NORMAL gives
		    	    // "2".
		    	    screenLayoutSize = "" + screenLayout;
		    	    screenWidth = "" + metrics.widthPixels;
		    	    screenHeight = "" + metrics.heightPixels;
		      } catch(Exception e)
		      {
		    	  Logger.error("Connect", "initMetaData", "Error getting screen density/dimensions/layout: " + e.toString());
		      }
		      
		      
		      String refInfo = prefs.getString("InstallReferral", null);

		      // Only a nonempty stored referral is kept.
		      if (refInfo != null && !refInfo.equals("")) {
		        this.installReferral = refInfo;
		      }
		      
		    } catch (PackageManager.NameNotFoundException e) {
			      Logger.error("Connect", "initMetaData", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
			      return;
		    }
	 		
	 }
	
	 final boolean needUpdate()
	 {
		 int version = 0;
		 try
		 {
			 // A missing or unparsable latest version counts as 0, so no update is reported.
			 version = UpdateApp.latestVersionCode==null?0:Integer.parseInt(UpdateApp.latestVersionCode);
		 }catch (Exception  e)
		 {
			 
		 }
		 // An update is needed only when the installed versionCode is strictly lower. Equal
		 // versions need none.
		 return versionCode< version;
	 }
	 
	 /**
	  * Returns "-1" for blank input, text without braces, invalid JSON or a missing key. Otherwise
	  * it returns the key's value as a string.
	  */
	 String getValueFromJson(String  response,String key)
	 {
		 String value = "";
		 try
		 {
			 if (response==null || response == "" || response.trim()=="")
			 {
				 value = "-1";
			 }
			 
			 else
			 {
				 if (response.indexOf("{")==-1 || response.indexOf("}")==-1)
				 {
					 value = "-1";
				 }
				 
				 else
				 {
					// Keeps only the span from the first "{" to the last "}", e.g. "cb({\"a\":1})"
					// parses as "{\"a\":1}".
					response = response.substring(response.indexOf("{"),response.lastIndexOf("}")+1);
					Logger.debug("Connect", "getValueFromJson", response);
					JSONObject json = new JSONObject(response);
					
					if (json!=null)
					{
						value = json.getString(key);
						
						if (value!=null && !"".equals(value))
						{
						}
					}
				 }
				
			 }
		 }catch (Exception e)
		 {
			 Logger.error("Connect", "getValueFromJson", e.toString());
			 value = "-1";
		 }
		 return value;
		 
	 }
	 
	 void report ()
	 {
		 StorageUtil.sendReport(context, fullParams);
	 } 
	 
	 void checkUpdate (UpdateListener listener)
	 {
		 
			 
			     // Each call starts its own thread, so several checks can run at once.
			     new Thread(new ConnectTask (this, listener)).start();
			
	 }
	 
	 
	 
	 /**
	  * Returns the body with line breaks removed, or null on an HTTP status of 400 or above or on
	  * any exception.
	  */
	 String fetchUrl (String urlDomain,String parameters)
		{
			  BufferedReader in = null;
		      HttpURLConnection conn = null;
		      String response = null;
		      try 
		      {
		    	String urlString = urlDomain + parameters;
		        // Only spaces are escaped. Other characters pass through unchanged.
		        urlString = urlString.replaceAll(" ", "%20");
		        Logger.debug("Connection", "connectToURL", " start connection");
		        long  time = System.currentTimeMillis();
		        conn = (HttpURLConnection)new URL(urlString).openConnection();
		        conn.setRequestMethod("GET");
		        conn.setDoOutput(false);
		        // Connecting and reading are each limited to 20 seconds.
		        conn.setConnectTimeout(20000);
		        conn.setReadTimeout(20000);
		       
		        if (conn.usingProxy())
		        {
		        	Logger.debug("Connection", "connectToURL", " is using proxy");
		        }
		       
		        
		        if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
		        {
		        	// there is error
		        }else 
		        {
		        	in = new BufferedReader(
				    		new InputStreamReader(conn.getInputStream()));
				    response = null;
				    StringBuilder total = new StringBuilder();
				    String line;
				    while((line = in.readLine()) !=null) {
				    	total.append(line);
				    }
				    
				    response = total.toString();
				    Logger.error("Connection", "connectToURL", response);
				    
		        }
		        
		       
		        Logger.debug("Connection", "connectToURL", " ====== Connection " + (System.currentTimeMillis()-time));
		      }catch (Exception e)
		      {
		    	  Logger.error("Connection", "connectToURL", "Exception: " + e.toString());
		      }
		      finally 
		      {
		    	  if (conn != null)
		    	  {
		    		  conn.disconnect();
		    	  }
		    	  
		    	  if (in != null)
		    	  {
		    		  try 
		    		  {
						in.close();
					} catch (IOException e) 
					{
						e.printStackTrace();
					}
		    	  }
		    	  
		      }
		      return response;
		}
	 
}
