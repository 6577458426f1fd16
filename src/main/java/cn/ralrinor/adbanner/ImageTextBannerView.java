/*
 * Builds a banner with a square icon on the left, an optional square image on the right, and a
 * marquee title with an optional subtitle between them. Callers set colors and alpha through the
 * setters, then call build, which reads those values together with the ad's bitmaps and texts,
 * lays out the children and reports an impression on a new thread. Taps are handled by onClick,
 * which dispatches on a four-character URL prefix exactly as the plain image banner does and then
 * reports event code 1.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 富文本组件
 */
public class ImageTextBannerView extends AnimationBaseView implements View.OnClickListener {
	private ImageView leftImage = null;
	private ImageView rightImage = null;
	private MarqueeTextView titleView = null;
	private MarqueeTextView subtitleView = null;
	private String clickUrl = null;
	private LinearLayout container = null;
	private int imageHeight = 0;
	private int imageWidth = 0;
	AdInfo ad = null;
	float density;
	private String titleColorCode = null;
	private String bgColor = null;
	private String alphaValue = null;
	private ProgressBar progressBar;

	/**
	 * A null ad only hides the view; build and onClick both dereference ad, so they are usable
	 * only when a real ad was given.
	 */
	public ImageTextBannerView(Context context, AdInfo ad) {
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
	 * Like the other setters, this must be called before build to take effect.
	 */
	public void setTitleColorCode(String titleColorCode) {
		this.titleColorCode = titleColorCode;
	}

	public void build() {
		rightImage = new ImageView(getContext());
		leftImage = new ImageView(getContext());
		titleView = new MarqueeTextView(getContext());
		subtitleView = new MarqueeTextView(getContext());
		leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
		rightImage.setScaleType(ImageView.ScaleType.FIT_XY);
		density = context.getResources().getDisplayMetrics().density;
		// Both icons are square, with the side taken from 50 through dipToPx and multiplied by
		// density.
		imageHeight = (int) (AdUtils.dipToPx(getContext(), 50) * density);
		imageWidth = imageHeight;
		Bitmap backgroundBitmap = ad.getBgBitmap();
		Bitmap iconBitmap = ad.getIconBitmap();
		Bitmap sideBitmap = ad.getRightBitmap();
		clickUrl = ad.getImageUrl();
		String subtitleText = ad.getExtraText();
		boolean backgroundColorSet = false;
		// Background precedence is: a parsable bgColor, then the ad's background bitmap, then
		// black.
		if (bgColor != null && bgColor.length() > 0) {
			try {

				setBackgroundColor(Color.parseColor(bgColor));
				backgroundColorSet = true;
			} catch (Exception ex) {
			}
		}
		if (backgroundColorSet == false) {
			if (backgroundBitmap != null) {
				// The background bitmap is scaled to 1 pixel wide and the icon height, so its
				// top-to-bottom pattern is kept and stretched across the full width.
				setBackgroundDrawable(new BitmapDrawable(Bitmap
						.createScaledBitmap(backgroundBitmap, 1, imageHeight,
								true)));
			} else {
				setBackgroundColor(Color.BLACK);
			}
		}

		// Applied after whichever background was chosen; a non-numeric value or any other failure
		// leaves it unchanged.
		if (alphaValue != null && alphaValue.length() > 0) {
			try {
				getBackground().setAlpha(Integer.parseInt(alphaValue));
			} catch (Exception ex) {

			}
		}
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams rlm = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The text column is inset 50 on the left to clear the icon, and 50 on the right only when
		// a side image will be drawn.
		rlm.leftMargin = AdUtils.dipToPx(getContext(), 50);
		if (sideBitmap != null) {
			rlm.rightMargin = AdUtils.dipToPx(getContext(), 50);

		}
		rlm.topMargin = AdUtils.dipToPx(getContext(), 2);
		titleView = new MarqueeTextView(getContext());
		titleView.setTypeface(Typeface
				.create(Typeface.SANS_SERIF, Typeface.BOLD));
		int titleColor = Color.BLACK;
		// An empty title color falls back to the ad's target URL field, read as a color code.
		if (titleColorCode == null || titleColorCode.length() == 0) {
			titleColorCode = ad.getTargetUrl();
		}
		// Codes "0" to "3" choose black, white, red or blue; these strings fail Color.parseColor
		// below, so the chosen color survives.
		if ("0".equals(titleColorCode)) {
			titleColor = Color.BLACK;
		}
		if ("1".equals(titleColorCode)) {
			titleColor = Color.WHITE;
		}

		if ("2".equals(titleColorCode)) {
			titleColor = Color.RED;
		}

		if ("3".equals(titleColorCode)) {
			titleColor = Color.BLUE;
		}
		// A full color string such as "#FF0000" overrides the default; any parse failure,
		// including a null code, keeps the current titleColor.
		try {
			titleColor = Color.parseColor(titleColorCode);
		} catch (Exception ex) {
		}
		titleView.setTextColor(titleColor);

		// A lone title is drawn at 20sp; with a subtitle it shrinks to 15sp while the subtitle
		// uses 18sp.
		if ((subtitleText == null || subtitleText.length() == 0)) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					AdUtils.spToPx(getContext(), 20));
		} else {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					AdUtils.spToPx(getContext(), 15));
		}
		android.widget.LinearLayout.LayoutParams llm = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		titleView.setLayoutParams(llm);
		titleView.updateText(ad.getText());
		container.addView(titleView);

		// The subtitle row is added only for a non-empty extra text and shares the title's color
		// and typeface.
		if (subtitleText != null && subtitleText.length() > 0) {
			subtitleView = new MarqueeTextView(getContext());
			subtitleView.setTypeface(Typeface.create(Typeface.SANS_SERIF,
					Typeface.BOLD));

			subtitleView.setTextColor(titleColor);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					AdUtils.spToPx(getContext(), 18));
			android.widget.LinearLayout.LayoutParams subtitleLlm = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			subtitleView.setLayoutParams(subtitleLlm);
			subtitleView.updateText(subtitleText);
			container.addView(subtitleView);
		}

		addView(container, rlm);
		// The icon bitmap is scaled without a null check, so the ad must carry one.
		leftImage.setBackgroundDrawable(new BitmapDrawable(Bitmap
				.createScaledBitmap(iconBitmap, imageWidth, imageHeight, true)));
		RelativeLayout.LayoutParams llview = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llview.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(leftImage, llview);
		
		// The right image and its margin both depend on the same bitmap, so the text never
		// overlaps an empty slot.
		if (sideBitmap != null) {
			rightImage
					.setBackgroundDrawable(new BitmapDrawable(Bitmap
							.createScaledBitmap(sideBitmap, imageWidth,
									imageHeight, true)));
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(rightImage, rightParams);
		}

		
		this.setOnClickListener(this);

		setFocusable(true);
		setClickable(true);

		// Impression reporting runs on a separate thread so network work stays off the UI thread
		// that calls build.
		new Thread(new ImageTextLoadTask(this)).start();

	}

	@Override
	public void onClick(View v) {
		// Prefix handling mirrors BannerView: substring(4) strips a prefix like "web:", and
		// unknown prefixes only get the report.
		clickUrl = ad.getImageUrl();
		if (clickUrl == null || clickUrl.length() == 0) {
			AdLogger.warn("IAD", "no click url");
		} else {
			AdLogger.debug("IAD", "clickurl is:" + clickUrl);

			if (clickUrl.toLowerCase().startsWith("web:")
					|| clickUrl.toLowerCase().startsWith("scr:")) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// A 3-pixel progress bar is attached and handed to the registered AdWebView.
				addView(this.progressBar, params);
				((RelativeLayout.LayoutParams) (progressBar.getLayoutParams())).height = 3;
				AdWebView.setInstance(new AdWebView(context, this.progressBar,
						clickUrl.substring(4), ad));
				// Stops further taps from reaching onClick while the web view is in use, so the
				// progress bar is not added twice.
				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith("dow:")) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				addView(new AdDownloadView(context, ad,
						clickUrl.substring(4)), params);
				setClickable(true);
			} else if (clickUrl.toLowerCase().startsWith("tel:")) {
				AdUtils.dialPhone(context, clickUrl.substring(4));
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
			new Thread(new ImageTextClickTask(this)).start();
		}

	}

	/**
	 * Expects a string that Color.parseColor accepts; anything else falls back to the bitmap or
	 * black in build.
	 */
	public void setBgColorValue(String bgColor) {
		this.bgColor = bgColor;

	}

	/**
	 * Parsed in build as an integer alpha from 0 to 255; non-numeric values are ignored.
	 */
	public void setAlphaValue(String alphaValue) {
		this.alphaValue = alphaValue;
	}

}
