/*
 * Cancel button of the dialog shown for a file already on disk; it only dismisses the dialog and
 * reports no status.
 */
package cn.ralrinor.adbanner;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final DownloadDialog owner;
	
	DismissClickListener(DownloadDialog owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
