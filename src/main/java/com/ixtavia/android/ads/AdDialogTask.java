/*
 * Runs on the UI thread to show a dialog with no title around a prebuilt view, then wires its
 * confirm button to DialogButtonListener, which reads this task's ad and click URL.
 */
package com.ixtavia.android.ads;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

class AdDialogTask implements Runnable {
    final AdContentView ad;
    String clickUrl = "";

    private View contentView;

    public AdDialogTask(AdContentView ad, String clickUrl, View contentView) {
        this.ad = ad;
        this.clickUrl = clickUrl;
        this.contentView = contentView;
    }

    public void run() {
        Dialog dialog = new Dialog(ad.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        // contentView must contain a view with id 1003; otherwise findViewById returns null and
        // the next line throws.
        View confirmButton = dialog.findViewById(1003);
        confirmButton.setOnClickListener(new DialogButtonListener(this));
        dialog.show();
    }
}
