/*
 * Reports a refresh result to the view's listener when run. onReceiveRefreshedAd is called only
 * when the view has an ad and resultCode is 0, and onFailedToReceiveRefreshedAd otherwise.
 * Listener exceptions are logged, and with no listener nothing happens.
 */
package com.ixtavia.android.ads;

import android.util.Log;

class RefreshedAdNotifier implements Runnable {
  final AdView adView;
  private int resultCode;

  public RefreshedAdNotifier(AdView adView, int resultCode) {
    this.adView = adView;
    this.resultCode = resultCode;
  }

  public void run() {
    if (adView.adListener != null)
      if ((adView.hasAd()) && (resultCode == 0))
      {
        try {
          adView.adListener.onReceiveRefreshedAd(adView);
        } catch (Exception e) {
            Log.w("TinmooSDK", "Unhandled exception raised in your AdListener.onReceiveRefreshAd.", 
            e);
        }
      }
      else
          try {
              adView.adListener.onFailedToReceiveRefreshedAd(adView);
        } catch (Exception e) {
          Log.w("TinmooSDK", "Unhandled exception raised in your AdListener.onFailedToReceiveRefreshAd.", 
            e);
        }
  }
}
