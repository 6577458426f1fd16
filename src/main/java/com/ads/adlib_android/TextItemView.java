/*
 * Builds an ad item of centered white text that fills the item and shows at most two lines. Clicks
 * on the item are forwarded as the item's id.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 文字广告项. A click reports the item's view id to the listener.
 */
public class TextItemView extends RelativeLayout implements View.OnClickListener
{
	private AdListener	listener;

	public TextItemView(Context context, String text, int textSize)
	{
		super(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		// textSize is in scaled pixels (sp), the unit TextView.setTextSize uses when no unit is
		// given.
		textView.setTextSize(textSize);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(2);
		addView(textView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOnClickListener(this);
	}

	public void setListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void onClick(View v)
	{
		if (listener != null)
		{
			// getId returns the id the parent set, or View.NO_ID if none was set.
			listener.OnClickAd(getId());
		}
	}
}
