/*
 * Responds to the confirm button of the call dialog. It launches the click URL either as a direct
 * call or as a view intent, then starts a ClickTrackingThread with this listener. Both intents
 * carry NEW_TASK, so a context that is not an Activity can start them.
 */
package com.ixtavia.android.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {
    final AdDialogTask dialogTask;

    DialogButtonListener(AdDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    public void onClick(View v) {
        // The call is placed directly only if CALL_PHONE is granted and the URL starts with "tel:".
        // Otherwise the URL is opened with ACTION_VIEW.
        if ((dialogTask.ad.context.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) &&
                (dialogTask.clickUrl.startsWith("tel:"))) {
            Intent dialIntent = new Intent(Intent.ACTION_CALL,
                    Uri.parse(dialogTask.clickUrl));
            dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogTask.ad.context.startActivity(dialIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(dialogTask.clickUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogTask.ad.context.startActivity(intent);
        }

        // Tracking starts only after startActivity returns. If no activity can handle the intent,
        // startActivity throws ActivityNotFoundException and this thread is never started.
        Thread thread = new ClickTrackingThread(this);
        thread.start();
    }
}
