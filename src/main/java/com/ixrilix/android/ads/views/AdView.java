package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.material.BannerAdController;

/**
 * The banner on screen. While attached to a window it takes part in the app's one
 * BannerAdController, which requests the ads of AdManager's ad-space id and hands them to
 * setContent*: text, a picture (a GIF's first frame) scaled to fit and centred, or an HTML5 page.
 */
public class AdView extends FrameLayout {
	/**
	 * One controller for all AdViews of an application context. It is replaced when a view
	 * attaches with a different application context.
	 */
	private static BannerAdController sharedController;
	private static Context sharedContext;

	/**
	 * The controller given by setController. While it is null, detach, visibility changes, touches
	 * and page events do nothing beyond the default.
	 */
	private BannerAdController controller;
	private boolean pageLoading;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(BannerAdController controller) {
		this.controller = controller;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach hands this view's context to AdEngine, so the view attached last wins.
		AdEngine.getAdEngine().setContext(getContext());
		// The shared controller keeps the application context, not this view's Activity.
		Context app = getContext().getApplicationContext();
		if (sharedController == null || sharedContext != app) {
			sharedController = new BannerAdController(app);
			sharedContext = app;
		}
		sharedController.addAdView(this);
		sharedController.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (controller != null) {
			controller.removeAdView(this);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (controller != null) {
			// Only this view's own visibility counts. If an ancestor is hidden while this view
			// stays VISIBLE, show() is still called.
			if (getVisibility() == VISIBLE) {
				controller.show();
			} else {
				controller.updateVisibility();
			}
		}
	}

	/** A tap is handed to the controller once, when the finger lifts. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (controller != null && ev.getAction() == MotionEvent.ACTION_UP) {
			controller.onAdTouch(this, ev);
		}
		// Returns true for every event, so that after ACTION_DOWN the view also gets ACTION_UP.
		return true;
	}

	public void setContent(String text) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		show(view);
	}

	public void setContent(Bitmap bitmap) {
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		show(view);
	}

	/** Loads the page; once it has loaded, it counts as shown. */
	public void setContent_html5(String url) {
		WebView view = new WebView(getContext());
		// JavaScript is on for HTML5 ads.
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new PageClient());
		// Set before loading, so the first onPageFinished reports the display and later ones do
		// not.
		pageLoading = true;
		show(view);
		view.loadUrl(url);
	}

	public void setContent_ihtml5(String url) {
		setContent_html5(url);
	}

	private void show(View content) {
		// Replaces the earlier content, so only one child is shown at a time.
		removeAllViews();
		addView(content, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private final class PageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Cleared before the call, so onDisplayAd runs once for each setContent_html5.
			if (pageLoading && controller != null) {
				pageLoading = false;
				controller.onDisplayAd();
			}
		}

		/** A link of the page is the ad's click. */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (controller != null) {
				controller.setClickUrl(url);
				controller.onClick();
			}
			// Returning true keeps the WebView from opening the link itself.
			return true;
		}
	}
}
