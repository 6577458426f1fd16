package com.ixtavia.android.ads;

import android.view.View;

/**
 * While a click is handled, the progress bar stands in the icon's place.
 */
class HideAdTask implements Runnable {
  final AdContentView ad;

  HideAdTask(AdContentView ad) {
    this.ad = ad;
  }

  public void run() {
    // Without a progress bar nothing changes, and the icon stays in view.
    if (ad.progressBar != null) {
      ad.imageView.setVisibility(View.INVISIBLE);
      ad.progressBar.setVisibility(View.VISIBLE);
    }
  }
}
