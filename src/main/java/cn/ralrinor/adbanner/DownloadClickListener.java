/*
 * Button listener used when the file is not yet on disk. It runs DownloadClickTask on a new thread
 * so the click returns at once.
 */
package cn.ralrinor.adbanner;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
	final AdDownloadView owner;
	
	DownloadClickListener(AdDownloadView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		new Thread(new DownloadClickTask(this)).start();
	}
}
