package com.ixtavia.android.ads;

/**
 * Kind of an ad: None when the server sent no type, Unknow for a type number that is not known.
 */
enum AdType {
  /**
   * AdView.applyAdContent shows only Text and Banner; None and Unknow are skipped.
   */
  None, Text, Banner, Unknow
}
