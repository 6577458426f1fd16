package com.ixtavia.android.ads;

import android.util.Log;

/**
 * Reports that an ad was shown (actionId 5). A failure, e.g. an ad without bidId, is only logged.
 */
class ImpressionTrackingThread extends Thread {
  final AdContentView ad;

  ImpressionTrackingThread(AdContentView ad) {
    this.ad = ad;
  }

  /**
   * Every exception is caught, so a failed report is only logged and never escapes the thread.
   */
  public void run() {
    try {
      new AdFetcher(ad.context).reportView(ad.getAdData());
    } catch (Exception e) {
      Log.e("TinmooSDK", "Unhandled exception reporting an impression.", e);
    }
  }
}
