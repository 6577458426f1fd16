/*
 * Shows an ad as a single scaled image and acts on taps. The constructor stores the ad,
 * setAlphaValue may set a transparency, and build then lays out the image, registers the view as
 * its own click listener and reports an impression off the main thread. onClick reads a prefixed
 * URL from the ad, performs the matching action and reports event code 1 on a new thread.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 图片广告组件
 */
public class BannerView extends AnimationBaseView implements View.OnClickListener {
	/**
	 * Read by BannerLoadTask and BannerClickTask from their own threads; build dereferences it, so
	 * it must not be null.
	 */
	AdInfo ad = null;
	float density;
	String alphaValue = null;
	ImageView imageView = null;
	String clickUrl = null;

	ProgressBar progressBar = null;

	public BannerView(Context context, AdInfo ad) {
		super(context);
		this.ad = ad;
		imageView = new ImageView(context);
		this.progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
	}

	/**
	 * Must be called before build, which is the only place the value is read.
	 */
	public void setAlphaValue(String alphaValue) {
		this.alphaValue = alphaValue;
	}

	public void build() {
		
		// The value is parsed as a decimal integer; Drawable.setAlpha takes 0 to 255, and any
		// exception, such as a non-numeric string, is swallowed so the step is skipped.
		if(alphaValue!=null&&alphaValue.length()>0){
			try{
				getBackground().setAlpha(Integer.valueOf(alphaValue));	
			}catch(Exception ex){				
			}
		}
		density = context.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Width is the bitmap's own width passed through dipToPx and multiplied by density; height
		// is 50 treated the same way, so each ad image is stretched to that fixed height.
		imageView.setBackgroundDrawable(new BitmapDrawable(Bitmap
				.createScaledBitmap(
						ad.getImageBitmap(),
						(int) (AdUtils.dipToPx(getContext(), ad.getImageBitmap()
								.getWidth()) * density),
						(int) (AdUtils.dipToPx(getContext(), 50) * density),
						true)));
		if(alphaValue!=null&&alphaValue.length()>0){
			try{
				imageView.setAlpha(Integer.valueOf(alphaValue));		
			}catch(Exception ex){				
			}
		}
		
		imageView.setLayoutParams(params);

		addView(imageView, params);

		this.setOnClickListener(this);

		setFocusable(true);
		setClickable(true);

		// Impression reporting runs on a separate thread so network work stays off the UI thread
		// that calls build.
		new Thread(new BannerLoadTask(this)).start();

	}

	@Override
	public void onClick(View v) {
		// The click target is a four-character prefix plus a payload; substring(4) strips the
		// prefix, so "tel:12345" dials "12345".
		clickUrl = ad.getImageUrl();
		if (clickUrl == null || clickUrl.length() == 0) {
			AdLogger.warn("IAD", "no click url");
		} else {
			AdLogger.debug("IAD", "clickurl is:" + clickUrl);

			// Prefixes are matched case-insensitively; a URL with none of the known prefixes does
			// nothing here but is still reported below.
			if (clickUrl.toLowerCase().startsWith("web:")
					|| clickUrl.toLowerCase().startsWith("scr:")) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				// A thin progress bar, 3 pixels high, is attached to the banner and handed to the
				// web view, which is registered through AdWebView.setInstance.
				addView(progressBar, params);
				((RelativeLayout.LayoutParams) (progressBar.getLayoutParams())).height = 3;

				AdWebView.setInstance(new AdWebView(context, progressBar,
						clickUrl.substring(4), ad));
				// Stops further taps from reaching onClick, so the progress bar is not added a
				// second time while the page is open.
				setClickable(false);

			} else if (clickUrl.toLowerCase().startsWith("dow:")) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				// Download targets get an AdDownloadView added inside the banner itself.
				addView(new AdDownloadView(context, ad,
						clickUrl.substring(4)), params);
				setClickable(true);

			} else if (clickUrl.toLowerCase().startsWith("tel:")) {
				AdUtils.dialPhone(context, clickUrl.substring(4));
				setClickable(true);
			} else if (clickUrl.toLowerCase().startsWith("wal:")) {
				// Ad wall targets open AdSpotActivity with action "ADWALL_INFO" and the stripped
				// URL in the "url" extra.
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
			new Thread(new BannerClickTask(this)).start();
		}

	}

}
