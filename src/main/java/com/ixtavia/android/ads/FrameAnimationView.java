/*
 * Plays an ad's banners as a frame animation set as this view's background. The primary banner
 * comes first, then each non-null entry of getBanners, and every frame is shown for
 * displayDuration ms. Frames are added only when adData and its primary banner exist, and
 * playFrames clears the ad's own background before starting playback.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class FrameAnimationView extends View {
    final AdContentView ad;
    private AnimationDrawable animation = null;
    private Drawable[] frames;

    public FrameAnimationView(AdContentView ad, Context context) {
        super(context);
        this.ad = ad;
        animation = new AnimationDrawable();

        if (ad.adData != null && ad.adData.getBanner() != null) {

            animation.addFrame(ad.adData.getBanner(),((int) ad.displayDuration));

            frames = ad.adData.getBanners();

            if (frames != null && frames.length > 0) {

                for (int i = 0, j = frames.length; i < j; i++) {

                    if (frames[i] != null) {
                        animation.addFrame(frames[i],((int) ad.displayDuration));
                    }
                }
            }
        }

        // Loops when there are two or more frames, so a banner plus two extra banners gives three
        // frames that cycle; with one frame or none it plays once.
        if (animation.getNumberOfFrames() > 1) {
            animation.setOneShot(false);
        } else {
            animation.setOneShot(true);
        }

        this.setBackgroundDrawable(animation);
    }

    public void playFrames() {
        ad.setBackgroundDrawable(null);
        animation.start();
    }
}
