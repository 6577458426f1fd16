/*
 * Builds the parameter map for an ad request, starting from the AdRequest's own map and adding
 * targeting, format, screen, device and network fields, and can then add an encrypted "secu"
 * field. buildRequestMap returns null and leaves targeting state untouched in four cases: the
 * package lookup fails, no network is active, a non-interstitial has no size, or the slot name is
 * missing. Only on success does it call clearPending and then markSent. addSecuField reads
 * slotname, platform, isu, msid and ip from the map, so it depends on keys that buildRequestMap
 * sets.
 */
package com.calralor.mobplate.ads.inner;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calralor.mobplate.ads.AdRequest;
import com.calralor.mobplate.ads.AdSize;
import com.calralor.mobplate.ads.InterstitialAd;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class RequestMapBuilder {

    public static Map buildRequestMap(AdRequest request, AdRequestContext requestContext)
    {
      Context context = requestContext.getContext().getApplicationContext();
      Map map = request.getRequestMap(context);
      
      String packageName = context.getPackageName();
      
      try{
    	  // The package info itself is unused; the call only confirms that the package resolves,
    	  // and failure aborts with null.
    	  context.getPackageManager().getPackageInfo(packageName, 0);
      }
      catch(PackageManager.NameNotFoundException e){
    	  AdLog.logException("NameNotFoundException", e);
    	  return null;
      }
      
      int networkType = AdDeviceUtils.getActiveNetworkType( context );
      if(networkType == -1){
    	  AdLog.warn("Can't get networkInfo in getRequestMap");
    	  AdLog.info(AdMessages.getMessage(24));
    	  return null;
      }
  
      AdTargetingSettings targetingSettings = requestContext.getTargeting();
      long prl = targetingSettings.getPrl();
      // A zero or negative prl or pcc is left out, as is any null string setting.
      if(prl > 0){
    	  map.put("prl", prl);
      }
      
      String ppcl = targetingSettings.getPpcl();
      if(ppcl != null){
    	  map.put("ppcl", ppcl);
      }
      
      String pcl = targetingSettings.getPcl();
      if(pcl != null){
    	  map.put("pcl", pcl);
      }
      
      long pcc = targetingSettings.getPcc();
      if(pcc > 0){
    	  map.put("pcc", pcc);
      }
      
      map. put("preqs", AdTargetingSettings.getPreqs());
      
      // These flags are stored as the string "true" and are absent when false.
      if(targetingSettings.isAoiTimeout())
    	  map.put("aoi_timeout", Boolean.TRUE.toString());
      
      if(targetingSettings.isAoiNofill())
    	  map.put("aoi_nofill", Boolean.TRUE.toString());
      
      String pit = targetingSettings.getPit();
      if(pit != null)
    	  map.put("pit", pit);
      
      // Interstitials get a fixed format whatever their size; other views need an AdSize.
      if (requestContext.getAdView() instanceof InterstitialAd)
          map.put("format", "interstitial_mb");
      else {
          AdSize adSize = requestContext.getAdSize();
          if (adSize == null) {
              AdLog.info(AdMessages.getMessage(18));
              AdLog.warn("format not setted!");
              return null;
          }
          map.put("format", adSize.toString());
      }
      // Needs initDisplayMetrics to have run, because the metrics are dereferenced without a
      // check.
      map.put("u_sd", (double) AdDeviceUtils.getDisplayMetrics().density);
      
      map.put("u_h", AdDeviceUtils.getScreenHeight(context));
      map.put("u_w", AdDeviceUtils.getScreenWidth(context));
      
      String slotName = requestContext.getSlotName();
      if (slotName == null) {
          AdLog.info(AdMessages.getMessage(19));
          AdLog.warn("publisherID not setted!");
          return null;
      }
      map.put("slotname", slotName);
      map.put("js", "1.01");
      map.put("platform", "android");
      map.put("msid", context.getPackageName());
      map.put("os_version", android.os.Build.VERSION.SDK);
      // May be null when the Android ID is empty.
      map.put("isu", AdDeviceUtils.getDeviceId(context));
      map.put("device_type", android.os.Build.MODEL);
      map.put("net", networkType);
      // May be null when no non-loopback address is found.
      map.put("ip", AdDeviceUtils.getIpAddress());
      
      String capabilities = AdDeviceUtils.getCapabilities(context);

      if (capabilities != null && capabilities.length() != 0){
    	  map.put("cap", capabilities);
      }
      
      map.put("hl", Locale.getDefault().getLanguage());
      if(AdDeviceUtils.isEmulator())
    	  map.put("simulator", 1);
      // Runs only after every required field is present, so a failed build leaves pending
      // targeting in place for the next try.
      targetingSettings.clearPending();
      targetingSettings.markSent();
      return map;
    }
    
    
    /**
     * Builds JSON from four request fields, encrypts it with triple-DES in ECB mode with PKCS5
     * padding, and stores the encoded result under "secu". A null field is logged and dropped by
     * toJsonObject. On any failure it returns false and leaves the map unchanged.
     */
    public static boolean addSecuField(Map requestMap)
    {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("slotname", requestMap.get("slotname"));
    	map.put("platform", requestMap.get("platform"));
    	map.put("isu", requestMap.get("isu"));
    	map.put("msid", requestMap.get("msid"));
    	
    	String jsonStr = AdDeviceUtils.toJsonString(map);
    	byte[] jsonBytes = jsonStr.getBytes();
    	// The 24-byte triple-DES key is derived from the device's IP address.
    	byte[] keyBytes = new byte[DESedeKeySpec.DES_EDE_KEY_LEN];
    	String ip = (String)requestMap.get("ip");
    	byte[] ipBytes = ip == null ? new byte[0] : ip.getBytes();
    	System.arraycopy(ipBytes, 0, keyBytes, 0, Math.min(ipBytes.length, keyBytes.length));
    	byte[] encrypted = null;
    	
    	try{
       		SecureRandom sr = new SecureRandom();
    		DESedeKeySpec dks = new DESedeKeySpec(keyBytes);
        	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        	SecretKey key = keyFactory.generateSecret(dks);
        	Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        	cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        	encrypted = cipher.doFinal(jsonBytes);
        	if(encrypted == null)
        		return false;
    	}
    	catch(Exception e){
    		AdLog.warn("Encode failed.");
    		return false;
    	}
    	
    	// Reached only after encryption succeeds, so "secu" is never written with partial data.
    	requestMap.put("secu", BytesEncoder.encode(encrypted));
    	return true;
    }
  }
