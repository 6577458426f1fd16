/*
 * Shows an ad as one line of scrolling text and acts on taps. Callers set text color, background
 * color and alpha through the setters, then call build, which joins the ad's texts, applies the
 * colors, adds a marquee view and reports an impression on a new thread. onClick dispatches on a
 * four-character URL prefix and reports event code 1, with a download target opening a dialog
 * rather than an inline view.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class TextBannerView extends AnimationBaseView implements View.OnClickListener {
	private MarqueeTextView textView = null;
	private String clickUrl = null;
	private LinearLayout container = null;
	AdInfo ad = null;
	String text = null;
	private String textColor = null;
	private String bgColor = null;
	private String alphaValue = null;
	float density;
	private ProgressBar progressBar;

	/**
	 * A null ad only hides the view; build and onClick dereference ad, so they are usable only
	 * when a real ad was given.
	 */
	public TextBannerView(Context context, AdInfo ad) {
		super(context);
		if (ad == null) {
			this.setVisibility(View.GONE);
		} else {

			this.ad = ad;
			this.progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);

		}
	}

	/**
	 * Must be set before build; it is parsed there and ignored on failure, leaving white text.
	 */
	public void setTextColorValue(String textColor) {
		this.textColor = textColor;
	}

	public void build() {
		textView = new MarqueeTextView(getContext());
		density = context.getResources().getDisplayMetrics().density;
		clickUrl = ad.getImageUrl();
		// A string length is never negative, so these conditions reduce to null checks.
		if (ad.getText() != null && ad.getText().length() >= 0) {
			text = ad.getText();
		}

		// With both texts present they are joined with no separator, so "Sale" and "50% off"
		// become "Sale50% off"; a null extra text leaves the main text alone.
		if (ad.getText() != null && ad.getText().length() >= 0
				&& ad.getExtraText() != null && ad.getExtraText().length() >= 0) {
			text = ad.getText() + ad.getExtraText();
		}

		boolean backgroundColorSet = false;
		if (bgColor != null && bgColor.length() > 0) {
			try {

				setBackgroundColor(Color.parseColor(bgColor));
				backgroundColorSet = true;
			} catch (Exception ex) {
			}
		}
		// Without a parsable bgColor the background falls back to black.
		if (backgroundColorSet == false) {
			setBackgroundColor(Color.BLACK);
		}

		// Applied after the background color is set; a non-numeric value leaves it unchanged.
		if (alphaValue != null && alphaValue.length() > 0) {
			try {
				getBackground().setAlpha(Integer.parseInt(alphaValue));
			} catch (Exception ex) {

			}
		}

		// White is kept when no color is given or Color.parseColor rejects it.
		int textColorFinal = Color.WHITE;
		if (textColor != null && textColor.length() > 0) {

			try {
				textColorFinal = Color.parseColor(textColor);
			} catch (Exception ex) {
			}
			;
		}

		textView.setTextColor(textColorFinal);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rlm = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rlm.topMargin = AdUtils.dipToPx(getContext(), 2);

		textView.setTypeface(Typeface
				.create(Typeface.SANS_SERIF, Typeface.BOLD));
		// The text is always 15sp, unlike the image-text banner, which changes size with a
		// subtitle.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AdUtils.spToPx(getContext(), 15));
		android.widget.LinearLayout.LayoutParams llm = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		textView.setLayoutParams(llm);
		textView.updateText(text);
		container.addView(textView);

		addView(container, rlm);
		setOnClickListener(this);

		setFocusable(true);
		setClickable(true);

		new Thread(new TextBannerLoadTask(this)).start();

	}

	@Override
	public void onClick(View v) {
		clickUrl = ad.getImageUrl();
		if (clickUrl == null || clickUrl.length() == 0) {
			AdLogger.warn("IAD", "no click url");
		} else {
			AdLogger.debug("IAD", "clickurl is:" + clickUrl);

			if (clickUrl.toLowerCase().startsWith("web:")
					|| clickUrl.toLowerCase().startsWith("scr:")) {

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				// A 3-pixel progress bar is attached and handed to the registered AdWebView;
				// disabling clicks afterwards keeps it from being added twice.
				addView(this.progressBar, params);
				((RelativeLayout.LayoutParams) (progressBar.getLayoutParams())).height = 3;

				AdWebView.setInstance(new AdWebView(context, this.progressBar,
						clickUrl.substring(4), ad));
				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith("tel:")) {

				AdUtils.dialPhone(context, clickUrl.substring(4));
				setClickable(true);
			} else if (clickUrl.toLowerCase().startsWith("dow:")) {

				// Downloads go through a DownloadDialog over the current screen rather than a view
				// inside the banner.
				DownloadDialog dialog = new DownloadDialog(context, ad,
						clickUrl.substring(4));
				dialog.show();
				setClickable(true);
			} else if (clickUrl.toLowerCase().startsWith("wal:")) {
				Intent intent = new Intent(context.getApplicationContext(),
						AdSpotActivity.class);
				intent.setAction("ADWALL_INFO");
				Bundle bundle = new Bundle();
				bundle.putString("url", clickUrl.substring(4));
				intent.putExtras(bundle);

				context.startActivity(intent);
				setClickable(true);
			}
			// Reached for every non-empty URL, whichever branch ran.
			new Thread(new TextBannerClickTask(this)).start();
		}

	}

	/**
	 * Expects a string that Color.parseColor accepts; anything else gives a black background in
	 * build.
	 */
	public void setBgColorValue(String bgColor) {
		this.bgColor = bgColor;

	}

	/**
	 * Parsed in build as an integer alpha from 0 to 255 for the background; non-numeric values are
	 * ignored.
	 */
	public void setAlphaValue(String alphaValue) {
		this.alphaValue = alphaValue;
	}

}
