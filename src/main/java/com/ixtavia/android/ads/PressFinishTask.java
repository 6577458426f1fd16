package com.ixtavia.android.ads;

/**
 * Posted 500 ms after a press on an ad with an icon, when the press animation is over.
 */
class PressFinishTask implements Runnable {
  final AdContentView ad;

  PressFinishTask(AdContentView ad) {
    this.ad = ad;
  }

  public void run() {
    // Opening waits until now so the press animation can be seen first.
    ad.openTargetUrl();
  }
}
