package com.ixtavia.android.ads;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Settings of the host app (publisher key, test mode) and facts about the device.
 */
public final class AdManager {
  /**
   * Null until setPublisherKey is called; shared by every AdView in the process.
   */
  private static String publisherKey;
  private static boolean testMode;

  private AdManager() {
  }

  /** The key the ad server knows the app by; without one no request is sent. */
  public static void setPublisherKey(String key) {
    publisherKey = key;
  }

  /** In test mode ads come from the test endpoint. */
  public static void setTestMode(boolean test) {
    testMode = test;
  }

  static String getPublisherKey(Context context) {
    return publisherKey;
  }

  static boolean isTest() {
    return testMode;
  }

  static int getScreenWidth(Context context) {
    // In pixels, for the orientation in effect at the call.
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  /** The IMEI, or null without READ_PHONE_STATE or where the system refuses it. */
  static String getDeviceId(Context context) {
    try {
      return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (Exception e) {
      return null;
    }
  }

  static String getAndroidId(Context context) {
    // Null when the setting is absent.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
