/*
 * Reports a fetch result to the view's listener when run. A non-null ads array, even an empty one,
 * calls onReceiveAd, and null calls onFailedToReceiveAd. Exceptions thrown by the listener are
 * logged rather than passed on, and with no listener set nothing happens.
 */
package com.ixtavia.android.ads;

import android.util.Log;

class AdListenerNotifier implements Runnable {
  final AdView adView;
  private AdData[] ads;

  public AdListenerNotifier(AdView adView, AdData[] ads) {
    this.adView = adView;
    this.ads = ads;
  }

  public void run() {
    if (adView.adListener != null)
      if (ads != null) {
        try {
          adView.adListener.onReceiveAd(adView);
        } catch (Exception e) {
          Log.w("TinmooSDK", 
            "Unhandled exception raised in your AdListener.onReceiveAd.", 
            e);
        }
      } else {
        try {
          adView.adListener.onFailedToReceiveAd(adView);
        } catch (Exception e) {
          Log.w("TinmooSDK", 
            "Unhandled exception raised in your AdListener.onFailedToReceiveAd.", 
            e);
        }
      }
  }
}
