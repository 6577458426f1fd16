/*
 * Switches the view to new content with a flip. The current content is hidden, the new content is
 * shown, and the whole view rotates from 90 to 0 degrees over 700 ms with deceleration.
 * FlipAnimationListener then removes the old content and records the new one, so previousLayout
 * must be captured here first.
 */
package com.ixtavia.android.ads;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FlipAnimationRunnable implements Runnable {
  final AdView adView;
  AdContentView newLayout;
  AdContentView previousLayout;

  public FlipAnimationRunnable(AdView adView, AdContentView adContentView) {
    this.adView = adView;
    newLayout = adContentView;
  }

  public void run() {
    previousLayout = adView.contentView;
    if (previousLayout != null) {
      previousLayout.setVisibility(View.GONE);
    }
    newLayout.setVisibility(View.VISIBLE);

    float centerX = adView.getWidth() / 2.0F;
    float centerY = adView.getHeight() / 2.0F;
    // The depth scales with width: a view 320 px wide gives -128.
    float depthZ = -0.4F * adView.getWidth();
    Rotate3dAnimation rotation = new Rotate3dAnimation(90.0F, 0.0F, centerX, centerY, depthZ, false);

    rotation.setDuration(700L);
    rotation.setFillAfter(true);
    rotation.setInterpolator(new DecelerateInterpolator());
    rotation.setAnimationListener(new FlipAnimationListener(this));
    adView.startAnimation(rotation);
  }
}
