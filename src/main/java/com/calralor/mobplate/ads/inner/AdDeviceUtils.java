/*
 * Gathers device and environment facts for ad requests and keeps most of them in static fields for
 * the life of the process. initDisplayMetrics must run with an Activity before scaleDp,
 * getShortSide, getScreenHeight or getScreenWidth, because they read the shared displayMetrics
 * without a null check. The device id, user agent, capability string and ad activity check are
 * each computed on first use and then served from their cache. It also turns nested maps and sets
 * into JSON, parses URI query strings into a map, and registers one receiver for screen-off and
 * user-present broadcasts.
 */
package com.calralor.mobplate.ads.inner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calralor.mobplate.ads.AdActivity;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for referencing device-specific info.
 */
public final class AdDeviceUtils {

  private AdDeviceUtils() {
    // Private constructor for utility class, avoid instantiation.
  }

  /**
   * Holds the '|'-joined capability flags and stays null until getCapabilities first runs, so the
   * package queries happen once.
   */
  private static String capabilityCache;
  /**
   * Stays null until getUserAgent builds a string, and is never rebuilt after that.
   */
  private static String userAgentCache = null;
  private static boolean enabled = true;
  /**
   * Null means checkAdActivityConfig has not run yet; otherwise it holds that run's outcome,
   * including false.
   */
  private static Boolean activityCheckResult = null;
  /**
   * Read once at class load; the orientation and screen-size methods branch on it.
   */
  private static int sdkVersion = android.os.Build.VERSION.SDK_INT;
  /**
   * Holds the upper-case hex MD5 of the Android ID, or of a fixed string on emulators.
   */
  private static String deviceIdCache = null;
  /**
   * Keeps registerScreenReceiver to a single registration per process.
   */
  private static boolean receiverRegistered = false;

  /**
   * Filled only by initDisplayMetrics and null until then.
   */
  private static DisplayMetrics displayMetrics = null;

  
  /**
   * Returns the value unchanged when the manifest flag for any density is set; otherwise it
   * multiplies by density and truncates. For example, 480 at density 1.5 becomes 720.
   * getScreenHeight and getScreenWidth feed raw pixel counts through this.
   */
  private static int scaleForDensity( Context context, float density, int value){ 
      if (( context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES)!= 0)
        return value;
      return (int)(value * density);
    }

  /** Scales a value by the screen density when the app supports any density. */
    public static int scaleDp(Context context, int value){
    	// Reads the static displayMetrics, so initDisplayMetrics must have run first. The int cast
    	// truncates: 25 at density 1.5 gives 37, and 50 at 2.0 gives 100.
    	if(( context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES)!= 0)
    		return (int)(value * displayMetrics.density);
    	return value;
    }

  /** Gets a unique device id for the android device. */
  static public String getDeviceId(Context context) {
    if (deviceIdCache == null) { // null means the id has not been computed yet.
      // The Android ID may be null. Both that case and emulators hash the same fixed string, so
      // every emulator reports one shared id.
      String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (deviceId == null || isEmulator()) {
        deviceId = md5Hex("emulator");
      } else {
        deviceId = md5Hex(deviceId);
      }
      // md5Hex returns null only for empty input, so an empty Android ID lands here; nothing is
      // cached and the next call tries again.
      if (deviceId == null) {
        return null;
      }
      deviceIdCache = deviceId.toUpperCase(Locale.US);
    }
    return deviceIdCache;
  }
  
 
  /**
   * Hashes the input and prints the digest as 32 upper-case hex digits. BigInteger with signum 1
   * keeps the value positive, and %032X restores any leading zeros the number drops. Null or empty
   * input gives null.
   */
  private static String md5Hex(String s){
	    if(s == null || s.length() <= 0)
	      return null;
	    try{
	    	MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	    	messagedigest.update(s.getBytes(), 0, s.length());
	    	return String.format("%032X", new Object[] {
	                new BigInteger(1, messagedigest.digest())
	              });
	    }catch(NoSuchAlgorithmException es){
	    	// If MD5 is unavailable, the first 32 characters of the input itself are returned
	    	// instead of a hash.
	    	return s.substring(0, 32);
	    }
  }
	  
	  /**
	   * A null or empty map serialises to "{}" because toJsonObject returns an empty object.
	   */
	  public static String toJsonString(Map map){
	      return toJsonObject(map).toString();
	  }
	  
	  /**
	   * Splits the still-encoded query on '&' and cuts each pair at its first '='. Key and value
	   * are then decoded separately, so encoded '&' or '=' cannot disturb the split. Example:
	   * "k=x%3Dy&k=z" yields k→z, since a later duplicate key overwrites. Any pair without '='
	   * makes the whole result null, for example "a=1&b". A URI with no query gives an empty map.
	   */
	  public static HashMap parseQuery(Uri uri){
		 if(uri == null)
		      return null;
		      
	    HashMap hashmap = new HashMap();
	    String s = uri.getEncodedQuery();
	    if(s != null){
	      String[] pairs = s.split("&");
	      for(int i = 0; i < pairs.length; i++){
	        String par = pairs[i];
	        int index  = par.indexOf('=');
	        if(index == -1)
	        	return null;
	        String key = par.substring(0, index);
	        String val = par.substring(index + 1);
	        hashmap.put(URLDecoder.decode(key), URLDecoder.decode(val));
	      }
	    }
	    return hashmap;
	  }
	  
	  /**
	   * Keys are cast to String. String, Integer, Double and Long values are copied as they are,
	   * Map and Set values recurse, and any other value, including null or a Boolean, is logged
	   * and left out.
	   */
	  private static JSONObject toJsonObject(Map map){
	      JSONObject jo = new JSONObject();
	      if(map == null || map.isEmpty())
	          return jo;
	      String key;
	      for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();   ){
	    	key = (String)iterator.next();
	        Object value = map.get(key);
	        if((value instanceof String) || (value instanceof Integer) || (value instanceof Double) || (value instanceof Long)){
		          try{
	            	  jo.put(key, value);
	          	  }
		          catch(JSONException je)
		          {
		        	  AdLog.logException("Error in json serialization: ", je);
		          }
		        }
	        else if(value instanceof Map) {
				try {
					jo.put(key, toJsonObject((Map)value));
				} catch (JSONException e) {
					AdLog.logException("Unknown map type in json serialization: ", e);
				}	       
		        }
	        else if(value instanceof Set) {
				try {
					jo.put(key, toJsonArray((Set)value));
				} catch (JSONException e) {
					AdLog.logException("Unknown Set type in json serialization: ", e);
				}
	          }
	        else{
	          AdLog.warn((new StringBuilder("Unknown value in json serialization: ")).append(value).toString());
	        }
	      }

	      return jo;
	    }
	  /**
	   * Accepts the same value types as toJsonObject. Array order follows the set's iteration
	   * order. JSONArray.put(Object) declares no checked exception, so no try block is needed.
	   */
	  private static JSONArray toJsonArray(Set set){
	      JSONArray ja = new JSONArray();
	      if(set == null || set.isEmpty())
	          return ja;
	      for ( Iterator iterator = set.iterator(); iterator.hasNext();  ){
	    	  Object value = iterator.next();
	        if((value instanceof String) || (value instanceof Integer) || (value instanceof Double) || (value instanceof Long))
	          ja.put(value);
	        else if(value instanceof Map)
	          ja.put(toJsonObject((Map)value));
	        else if(value instanceof Set)
	          ja.put(toJsonArray((Set)value));
	        else
	          AdLog.warn((new StringBuilder("Unknown value in json serialization: ")).append(value).toString());
	      }
	      return ja;
	    }

  /**
   * The first non-null Activity wins, and later calls do nothing. The metrics therefore describe
   * the display as it was at that first call, for example before a later rotation.
   */
  public static final void initDisplayMetrics(Activity activity){
      if(activity == null || displayMetrics != null)
          return;
      displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
  }
  
  /**
   * Returns null until initDisplayMetrics has run; buildRequestMap dereferences the result
   * directly.
   */
  public static final DisplayMetrics getDisplayMetrics(){
      return displayMetrics;
  }
  
  public static void applyUserAgent(WebView webview){
	    // Uses the application context so the cached string is shared. On the first call
	    // getUserAgent may construct a WebView.
	    Context context = webview.getContext().getApplicationContext();
	    String ua = getUserAgent(context);
	    WebSettings ws = webview.getSettings();
	    ws.setUserAgentString(ua);
  }
  
  public static void setEnabled(boolean value){
	  enabled = value;
  }
  
  public static boolean isEnabled(){
	    return enabled;
  }

  
  public static int getLandscapeOrientation() {
    // Gingerbread and later get the sensor variant, which allows both landscape directions; older
    // versions get the fixed one.
    return sdkVersion < android.os.Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
  }

  public static int getPortraitOrientation() {
    // Same version split as getLandscapeOrientation, but for portrait.
    return sdkVersion < android.os.Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
  }

  /**
   * Prefers the WebView's own user agent plus a suffix. When there is no context, or that string
   * is empty or equals "Java0", it builds a browser-style string from system properties and locale
   * instead. Either result is cached.
   */
  public static String getUserAgent(Context context) {
	    if(userAgentCache != null)
	        return userAgentCache;
	    String ua = null;
	    if(context != null){
	        WebView webview = new WebView(context);
	        ua = webview.getSettings().getUserAgentString();
	        if(ua != null && ua.length() != 0 && !ua.equals("Java0")){
	            ua += " (Mobile; 1.01)";
	            userAgentCache = ua;
	            return ua;
	        }
	    }
	    String platform = System.getProperty("os.name", "Linux");
	    String version = (new StringBuilder()).append("Android ").append(android.os.Build.VERSION.RELEASE).toString(); 
	    Locale locale = Locale.getDefault();
	    String lang = locale.getLanguage().toLowerCase(Locale.US);
	    // An empty language falls back to "en". A non-empty country is appended in lower case, so
	    // French/France gives "fr-fr".
	    if(lang.length() == 0)
	        lang = "en";
	    String country = locale.getCountry().toLowerCase(Locale.US);
	    if(country.length() > 0)
	        lang = (new StringBuilder()).append(lang).append("-").append(country).toString();
	    String device = (new StringBuilder()).append(android.os.Build.MODEL).append(" Build/").append(android.os.Build.ID).toString();
	    StringBuilder sb = new StringBuilder("Mozilla/5.0 (");
	    sb.append(platform).
	       append("; U; ").
	       append(version).
	       append("; ").
	       append(lang).
	       append("; ").
	       append(device).
	       append(") AppleWebKit/0.0 (KHTML, like Gecko) Version/0.0 Mobile Safari/0.0").
	       append(" (Mobile; 1.01)");
	    ua = sb.toString();
	    userAgentCache = ua;
	    return ua;
  }

  /**
   * Returns the ConnectivityManager type constant of the active network, or -1 when none is
   * active; buildRequestMap aborts on -1.
   */
  public static int getActiveNetworkType(Context context) {
	    ConnectivityManager cm = 
	      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netinfo = cm.getActiveNetworkInfo();
	    if(netinfo == null)
	        return -1;
	    return netinfo.getType();
  }
  
  public static boolean isEmulator(){
	    // All three build fields must match for this to be true; any single difference makes it
	    // false.
	    return "unknown".equals(android.os.Build.BOARD) && 
	      "generic".equals(android.os.Build.DEVICE) &&
	      "generic".equals(android.os.Build.BRAND);
  }
  /**
   * Returns the host address of the first non-loopback address in interface enumeration order,
   * which may be IPv4 or IPv6. Returns null when there is none or on SocketException.
   */
  public static String getIpAddress(){
      String ip = null;
      try{
    	  for(Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();){
  	          NetworkInterface networkinterface = (NetworkInterface)interfaces.nextElement();
  	          for(Enumeration addresses = networkinterface.getInetAddresses(); addresses.hasMoreElements();){
  	        	  InetAddress inetaddress = (InetAddress)addresses.nextElement();
  	        	  if(!inetaddress.isLoopbackAddress()){
  	        		ip = inetaddress.getHostAddress();
  	        		return ip;
  	              }
  	          }
    	  }
      }
      catch(SocketException e){
    	  AdLog.error("Getting the ip failed(TYPE_MOBILE)."); 
      }
	  return ip;
  }
  
  public static String getCapabilities(Context context) {
    // A flag is added for each missing handler: "m" for maps, "a" for the store and "t" for
    // telephone. A device lacking maps and a dialer gives "m|t". A device with all three gives "",
    // which buildRequestMap then leaves out.
    if (capabilityCache == null) {
      StringBuilder capabilities = new StringBuilder();

      // Check for map intent support.
      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> list = packageManager.queryIntentActivities(
          new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=donuts")),
          PackageManager.MATCH_DEFAULT_ONLY);
      if (list == null || list.size() == 0) {
        capabilities.append("m");
      }
      
      // Check for google play support.
      list = packageManager.queryIntentActivities(
          new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google")),
          PackageManager.MATCH_DEFAULT_ONLY);
      if (list == null || list.size() == 0) {
        // The separator goes in only when an earlier flag is already present, so the string never
        // starts with '|'.
        if (capabilities.length() > 0) {
          capabilities.append("|");
        }
        capabilities.append("a");
      }

      // Check for tel support.
      list = packageManager.queryIntentActivities(
          new Intent(Intent.ACTION_VIEW, Uri.parse("tel://123456")),
          PackageManager.MATCH_DEFAULT_ONLY);
      if (list == null || list.size() == 0) {
        if (capabilities.length() > 0) {
          capabilities.append("|");
        }
        capabilities.append("t");
      }
      
      capabilityCache = capabilities.toString();
    }
    return capabilityCache;
  }

  /**
   * Returns the minimum touch target size (32dp) in pixels.
   *
   * @param context The application context.
   * @return The minimum touch target size.
   */
  public static int getMinTouchSize(Context context) {
    // Convert 32dp to pixels.
    if (context == null) {
      // Without a context it falls back to a single pixel.
      return 1;
    } else {
      // At density 1.5, 32dp converts to 48 pixels.
      int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
          context.getResources().getDisplayMetrics());
      // Return at least one pixel.
      return (pixels == 0) ? 1 : pixels;
    }
  }
  
  public static int getShortSide(){
	  // Requires initDisplayMetrics first. Returns the smaller of the two sides, and height when
	  // they are equal.
	  int heightpix = displayMetrics.heightPixels;
	  int widthpix  = displayMetrics.widthPixels;
      if(heightpix > widthpix)
          return widthpix;
      else
          return heightpix;
  }
  
  public static int getScreenHeight(Context context){
      // From Donut on, the raw height goes through scaleForDensity; for example, 800 at density
      // 1.5 becomes 1200 when the density flag is clear.
      if(sdkVersion >= android.os.Build.VERSION_CODES.DONUT){
          return scaleForDensity(context, displayMetrics.density, displayMetrics.heightPixels);
      } else{
          return displayMetrics.heightPixels;
      }
  }
  
  public static int getScreenWidth(Context context){
      // Mirrors getScreenHeight for the width.
      if(sdkVersion >= android.os.Build.VERSION_CODES.DONUT){
          return scaleForDensity(context, displayMetrics.density, displayMetrics.widthPixels);
      } else{
          return displayMetrics.widthPixels;
      }
  }
  
  /**
   * Resolves AdActivity from the manifest and requires its configChanges to include keyboard,
   * keyboardHidden and orientation. Each missing flag logs its own message, so all problems show
   * in one pass. The result is cached, so the package manager is queried only once.
   */
  public static boolean checkAdActivityConfig(Context context){
      if(activityCheckResult != null)
          return activityCheckResult.booleanValue();
      Intent gotointent = new Intent(context, AdActivity.class);
      ResolveInfo resolveinfo = context.getPackageManager().resolveActivity(gotointent, PackageManager.MATCH_DEFAULT_ONLY);
      boolean result = true;
      if(resolveinfo == null || resolveinfo.activityInfo == null){
          AdLog.info(AdMessages.getMessage(3));
          result = false;
      }
      else{
          if((resolveinfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD) == 0){
          	  AdLog.info(AdMessages.getMessage(4));
              result = false;
          }
          if((resolveinfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == 0){
          	  AdLog.info(AdMessages.getMessage(5));
              result = false;
          }
          if((resolveinfo.activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0){
          	  AdLog.info(AdMessages.getMessage(6));
              result = false;
          }
      }
      activityCheckResult = Boolean.valueOf(result);
      return result;
  }

  public static boolean checkNetworkPermissions(Context context){
      android.content.pm.PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      // INTERNET is checked first; if both permissions are missing, only the INTERNET message is
      // logged.
      if(packageManager.checkPermission("android.permission.INTERNET", packageName) == PackageManager.PERMISSION_DENIED){
    	  AdLog.info("INTERNET permissions must be enabled in AndroidManifest.xml.");
          return false;
      }
      if(packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", packageName) == PackageManager.PERMISSION_DENIED){
    	  AdLog.info("ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml.");
          return false;
      }
      else{
          return true;
      }
  }

  public static void registerScreenReceiver(Context context){
      // The flag is set after registration, so later calls do nothing even with a different
      // context.
      if(!receiverRegistered){
          IntentFilter intentfilter = new IntentFilter();
          intentfilter.addAction("android.intent.action.USER_PRESENT");
          intentfilter.addAction("android.intent.action.SCREEN_OFF");
          BroadcastReceiver screenreceiver = new ScreenStateReceiver();
          context.registerReceiver(screenreceiver, intentfilter);
          receiverRegistered = true;
      }
  }


}
