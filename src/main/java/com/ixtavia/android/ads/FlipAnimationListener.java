/*
 * Finishes a flip when its rotation ends. It removes the old content view, makes the new one the
 * view's current content and starts its impression tracking, ignoring any exception from that
 * call.
 */
package com.ixtavia.android.ads;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {
  final FlipAnimationRunnable flipTask;

  FlipAnimationListener(FlipAnimationRunnable task) {
    flipTask = task;
  }

  public void onAnimationEnd(Animation animation) {
    if (flipTask.previousLayout != null) {
      flipTask.adView.removeView(flipTask.previousLayout);
    }
    flipTask.adView.contentView = flipTask.newLayout;
    try {
      flipTask.newLayout.trackImpression();
    } catch (Exception e) {
    }
  }

  public void onAnimationRepeat(Animation animation) { }

  public void onAnimationStart(Animation animation) { }
}
