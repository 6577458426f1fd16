package com.ads.adlib_android;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch gives the page the focus, so that its input fields take typing.
 */
final class BrowserTouchListener implements View.OnTouchListener {
	final AdBrowseActivity activity;

	BrowserTouchListener(AdBrowseActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
			v.requestFocus();
		}
		// False lets the WebView handle the touch too, so scrolling and links still work.
		return false;
	}
}
