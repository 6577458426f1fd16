/*
 * Handles an ad click off the UI thread. It hides the ad, then opens the click URL either through
 * a confirmation dialog posted to the UI thread or directly with an ACTION_VIEW intent. The click
 * is reported only when opening raised no exception, and the ad is always shown again. With a null
 * URL it only hides and shows the ad.
 */
package com.ixtavia.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class AdClickThread extends Thread {
   final AdContentView ad;
   private final String clickUrl;

   AdClickThread(AdContentView ad, String clickUrl) {
      super();
      this.ad = ad;
      this.clickUrl = clickUrl;
   }

   public void run() {

      ad.hideAd();

      if (this.clickUrl != null) {
   
         boolean isLaunchSuccess = true;
   
         try {
            // The dialog path counts as a success as soon as it is posted, before the user
            // confirms. ad.context must be an Activity here; otherwise the cast throws and the
            // click is not reported.
            if (ad.adData.getAdCallDialog() != null) {
               View adCallDialogView = ad.buildCallDialogView(ad.adData.getAdCallDialog());
               ((Activity) ad.context).runOnUiThread(new AdDialogTask(ad, clickUrl, adCallDialogView));
            } else {
               final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.clickUrl));
               // NEW_TASK lets startActivity work even when the context is not an Activity.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               ad.context.startActivity(intent);
            }
         } catch (Exception e) {
            isLaunchSuccess = false;
            Log.e("TinmooSDK", e.toString());
         }
   
         if (isLaunchSuccess) {
            try {
               new AdFetcher(ad.context).reportClick(ad.getAdData());
            } catch (Exception e) {
               Log.e("TinmooSDK", e.toString());
            }
         }
      }

      ad.showAd();
   }
}
