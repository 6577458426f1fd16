/*
 * Runs one step of the title ticker. With TickerStepListener and the ad's cycleTexts it forms a
 * loop in which the end of each step asks for the next index. The package-visible texts and index
 * are read by the listener, and the weak reference only decides whether the slide starts.
 */
package com.ixtavia.android.ads;

import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

/**
 * Slides texts[index] down 40 px into place over slideDuration ms; when it ends, its listener asks
 * for the next index.
 */
class TickerStepTask implements Runnable {
    final AdContentView ad;
    private WeakReference adRef;
    String[] texts;
    int index;

    public TickerStepTask(AdContentView ad, String[] texts, int index) {
        this.ad = ad;
        this.adRef = new WeakReference(ad);
        this.texts = texts;
        this.index = index;
    }

    public void run() {
        try {
            // When the weak reference is empty, no animation starts, so no listener fires and the
            // cycle stops. Exceptions are swallowed without a trace.
            AdContentView adObj = (AdContentView) this.adRef.get();

            if(adObj != null) {
                TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -40.0F, 0.0F);
                animation.setFillAfter(true);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(ad.slideDuration);
                animation.setAnimationListener(new TickerStepListener(this));
                ad.titleView.startAnimation(animation);
            }
        } catch(Exception e) {

        }
    }
}
