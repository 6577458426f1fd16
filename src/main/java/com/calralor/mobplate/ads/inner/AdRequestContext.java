package com.calralor.mobplate.ads.inner;

import android.content.Context;

import com.calralor.mobplate.ads.AdSize;

/**
 * One ad slot's request state: its context, ad view, size, slot name and targeting.
 */
public class AdRequestContext {

    private final Context context;
    /**
     * Typed Object because it holds either a banner view or an InterstitialAd. An InterstitialAd
     * asks for the interstitial format.
     */
    private final Object adView;
    private final AdSize adSize;
    private final String slotName;
    /**
     * The reference is kept, not copied, so clearPending on the shared settings affects this
     * context's later requests.
     */
    private final AdTargetingSettings targeting;

    public AdRequestContext(Context context, Object adView, AdSize adSize, String slotName,
            AdTargetingSettings targeting) {
        this.context = context;
        this.adView = adView;
        this.adSize = adSize;
        this.slotName = slotName;
        this.targeting = targeting;
    }

    public Context getContext() {
        return context;
    }

    /** The banner view or the InterstitialAd that asks for the ad. */
    public Object getAdView() {
        return adView;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public String getSlotName() {
        return slotName;
    }

    public AdTargetingSettings getTargeting() {
        return targeting;
    }
}
