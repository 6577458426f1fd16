package com.ixtavia.android.ads;

import android.view.animation.Animation;

/**
 * Ends the press animation of the icon; PressFinishTask then opens the target.
 */
class PressAnimationListener implements Animation.AnimationListener {
  final AdContentView ad;

  PressAnimationListener(AdContentView ad) {
    this.ad = ad;
  }

  public void onAnimationEnd(Animation animation) {
    // Only the icon's animation is cleared here; opening the target is left to PressFinishTask.
    ad.imageView.clearAnimation();
  }

  public void onAnimationRepeat(Animation animation) { }

  public void onAnimationStart(Animation animation) { }
}
