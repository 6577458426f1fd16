package com.ixtavia.android.ads;

/**
 * Told on the UI thread how the requests of an AdView end.
 */
public interface AdListener {
  /** The first request brought an ad. */
  void onReceiveAd(AdView adView);

  /** The first request brought nothing, e.g. the server could not be reached. */
  void onFailedToReceiveAd(AdView adView);

  /** A refresh brought a new ad. */
  void onReceiveRefreshedAd(AdView adView);

  /** A refresh brought no ad that can be shown. */
  void onFailedToReceiveRefreshedAd(AdView adView);
}
