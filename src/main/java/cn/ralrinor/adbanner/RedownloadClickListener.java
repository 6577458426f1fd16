/*
 * Button listener used when the file is already on disk. It runs RedownloadTask on a new thread so
 * the click returns at once.
 */
package cn.ralrinor.adbanner;

import android.view.View;

class RedownloadClickListener implements View.OnClickListener {
	final AdDownloadView owner;
	
	RedownloadClickListener(AdDownloadView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		new Thread(new RedownloadTask(this)).start();
	}
}
