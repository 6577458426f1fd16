/*
 * Listens on the URL field and passes its text to the activity's navigateTo.
 */
package com.ads.adlib_android;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the URL bar opens what was typed.
 */
final class UrlKeyListener implements View.OnKeyListener {
	final AdBrowseActivity activity;

	UrlKeyListener(AdBrowseActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		// Navigates on the down event only, so each press navigates once. Returning true for both
		// events keeps Enter out of the field.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			activity.navigateTo(activity.urlInput.getText().toString());
		}
		return true;
	}
}
