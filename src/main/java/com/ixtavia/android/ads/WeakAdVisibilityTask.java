/*
 * Runnable that calls updateVisibility(false) on the view unless paused is set or the weak
 * reference no longer yields the view; any exception is swallowed.
 */
package com.ixtavia.android.ads;

import java.lang.ref.WeakReference;

class WeakAdVisibilityTask implements Runnable {
  final AdView adView;
  private WeakReference viewRef;
  public boolean paused;

  public WeakAdVisibilityTask(AdView adView) {
    this.adView = adView;
    viewRef = new WeakReference(adView);
  }

  public void run() {
    try {
      AdView adView = (AdView)viewRef.get();
      if ((!paused) && (adView != null))
        this.adView.updateVisibility(false);
    } catch (Exception e) {
    }
  }
}
