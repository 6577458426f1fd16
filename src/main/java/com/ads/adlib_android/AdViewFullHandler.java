/*
 * Applies the results of an ad-list request to an AdViewFull, on the thread that owns this
 * Handler. Fresh and cached results both reload the view's ads through refreshAds and install a
 * new adapter, showing the footer only when ads exist. Only fresh results also make the list
 * visible, record lastRequestTime and start a report thread with the static report data. A failure
 * shows a toast instead.
 */
package com.ads.adlib_android;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class AdViewFullHandler extends Handler {
    final AdViewFull view;

    AdViewFullHandler(AdViewFull adViewFull) {
        this.view = adViewFull;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 200 means fresh ads, 300 means the request failed, 400 means cached ads.
        switch (msg.what) {
        case 200:
            AdSdkUtils.logDebug("AdViewFull", "msgSucceed");

            AdViewFull.refreshAds(this.view);
            view.adListView.setVisibility(View.VISIBLE);
            view.adListView
                    .setAdapter(new AdViewFullAdapter(view, view.context));
            if (view.ads.size() > 0) {
                view.footerView.setVisibility(View.VISIBLE);
            } else {
                view.footerView.setVisibility(View.INVISIBLE);
            }
            AdViewFull.lastRequestTime = System.currentTimeMillis();
            new AdReportThread(AdViewFull.reportContext, AdViewFull.reportData).start();
            break;
        case 300:
            Toast.makeText(view.context, "请求失败,请稍后再试",
                    Toast.LENGTH_LONG).show();
            break;
        case 400:
            AdSdkUtils.logDebug("AdViewFull", "msgGetCache");
            AdViewFull.refreshAds(this.view);
            view.adListView
                    .setAdapter(new AdViewFullAdapter(view, view.context));
            if (view.ads.size() > 0) {
                view.footerView.setVisibility(View.VISIBLE);
            } else {
                view.footerView.setVisibility(View.INVISIBLE);
            }
            break;
        }
        // Runs after every message, including codes other than 200, 300 and 400.
        if (view.progressDialog != null)
            view.progressDialog.dismiss();
    }
}
