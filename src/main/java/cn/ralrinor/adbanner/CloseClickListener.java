/*
 * When clicked, removes every child of the owning AdDownloadView, which hides its overlay and
 * button.
 */
package cn.ralrinor.adbanner;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AdDownloadView owner;
	
	CloseClickListener(AdDownloadView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.removeAllViews();
	}
}
