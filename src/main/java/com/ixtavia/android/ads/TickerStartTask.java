/*
 * Starts the ticker's first slide. If the ad can still be reached through its weak reference,
 * titleView moves from 40 px above down to its place over slideDuration ms at constant speed, and
 * TickerStartListener handles the end of the slide. Any exception is swallowed.
 */
package com.ixtavia.android.ads;

import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

class TickerStartTask implements Runnable {
    final AdContentView ad;
    private WeakReference adRef;

    public TickerStartTask(AdContentView ad) {
        this.ad = ad;
        this.adRef = new WeakReference(ad);
    }

    public void run() {
        try {
            AdContentView adObj = (AdContentView) this.adRef.get();

            if(adObj != null) {
                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -40.0F, 0.0F);
                // fillAfter keeps the title at its final position once the slide ends.
                animation.setFillAfter(true);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(ad.slideDuration);
                animation.setAnimationListener(new TickerStartListener(this));
                ad.titleView.startAnimation(animation);
            }
        } catch(Exception e) {

        }
    }
}
