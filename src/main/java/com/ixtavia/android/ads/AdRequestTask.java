/*
 * Fetches a new batch of ads and passes them back into the AdView. It optionally notifies
 * listeners, and on an empty result or an exception it clears the view's requesting flag.
 */
package com.ixtavia.android.ads;

import android.util.Log;

class AdRequestTask implements Runnable {
   final AdView adView;
   private final boolean notifyOnFinish;

   AdRequestTask(AdView adView, boolean notifyOnFinish) {
      this.adView = adView;
      this.notifyOnFinish = notifyOnFinish;
   }

   public void run() {
      try {
         AdData[] nextAds = new AdFetcher(this.adView.context).fetchAds();

         // Listeners are notified through the view's handler even when the fetch returned null,
         // and this is posted before the content is applied.
         if (this.notifyOnFinish) {
            this.adView.handler.post(new AdListenerNotifier(adView, nextAds));
         }

         if (nextAds != null) {
            this.adView.applyAdContent(nextAds);
         } else {
            // On a null result the flag is cleared here, and a refresh that was queued in the
            // meantime is started again with both arguments true.
            this.adView.isRequesting = false;

            if (this.adView.refreshPending) {
               this.adView.requestNewAd(true, true);
            }
         }
      } catch (Exception e) {
         // An exception only clears the flag and is logged; refreshPending is not checked on this
         // path.
         this.adView.isRequesting = false;
         Log.e("TinmooSDK", "Unhandled exception requesting a fresh ad.", e);
      }

   }
}
