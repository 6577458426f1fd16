package com.calralor.mobplate.ads;

/**
 * A full-screen ad. A request context whose ad view is an InterstitialAd asks for
 * the interstitial format.
 */
public class InterstitialAd {
}
