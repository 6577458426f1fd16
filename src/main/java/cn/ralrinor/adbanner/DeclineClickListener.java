/*
 * Cancel button of the dialog shown for a file not yet on disk. It starts a DeclineTask thread to
 * report status 3, then dismisses the dialog.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
	final DownloadDialog owner;
	private final Context context;
	private final AdInfo adInfo;
	
	DeclineClickListener(DownloadDialog owner, Context context, AdInfo adInfo) {
		this.owner = owner;
		this.context = context;
		this.adInfo = adInfo;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		new Thread(new DeclineTask(this, context, adInfo)).start();
		dialog.dismiss();
	}
}
