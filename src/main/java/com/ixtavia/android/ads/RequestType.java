package com.ixtavia.android.ads;

/**
 * Ppcall requests send the call dialog's key instead of the publisher key.
 */
enum RequestType {
  /**
   * Only Ppcall swaps the key; Default keeps the publisher key.
   */
  Default, Ppcall
}
