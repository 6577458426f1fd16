package com.ixtavia.android.ads;

import android.view.View;

/**
 * Undoes HideAdTask once a click is handled and lets the ad take the next press.
 */
class ShowAdTask implements Runnable {
  final AdContentView ad;

  ShowAdTask(AdContentView ad) {
    this.ad = ad;
  }

  public void run() {
    if (ad.progressBar != null) {
      ad.progressBar.setVisibility(View.INVISIBLE);
      ad.imageView.setVisibility(View.VISIBLE);
    }
    // Cleared even when there is no progress bar, so the next press is always taken.
    ad.pressing = false;
  }
}
