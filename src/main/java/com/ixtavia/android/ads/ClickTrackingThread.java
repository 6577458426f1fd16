package com.ixtavia.android.ads;

import android.util.Log;

/**
 * Reports a call made from the call dialog (actionId 4, with the dialog's key). A failure is only
 * logged.
 */
class ClickTrackingThread extends Thread {
  final DialogButtonListener listener;

  ClickTrackingThread(DialogButtonListener listener) {
    this.listener = listener;
  }

  public void run() {
    // Every Exception is caught, so a failed report cannot end the process through an uncaught
    // throw on this thread.
    try {
      new AdFetcher(listener.dialogTask.ad.context).reportPpcall(listener.dialogTask.ad.getAdData());
    } catch (Exception e) {
      Log.e("TinmooSDK", "Unhandled exception reporting a call.", e);
    }
  }
}
