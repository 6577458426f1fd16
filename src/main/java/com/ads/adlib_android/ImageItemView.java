/*
 * Builds an ad item that shows a padded image over an optional one-line white caption. The whole
 * item, not just the image, is the click target.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 图片广告项: the image, with its description under it when there is one. A click reports the
 * item's view id to the listener.
 */
public class ImageItemView extends RelativeLayout implements View.OnClickListener
{
	private AdListener	listener;

	/**
	 * left, top, right and bottom pad the image inside the item. desc must not be null, since it
	 * is trimmed. A blank or all-space desc adds no caption, so the image fills the whole item.
	 */
	public ImageItemView(Context context, Bitmap bitmap, String desc, int left, int top, int right, int bottom)
	{
		super(context);
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);
		image.setPadding(left, top, right, bottom);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (!desc.trim().equals(""))
		{
			TextView descView = new TextView(context);
			// The id 1 names the caption only so that the image's ABOVE rule can point to it. It
			// matters only inside this layout.
			descView.setId(1);
			descView.setText(desc);
			descView.setTextColor(Color.WHITE);
			descView.setTextSize(10);
			descView.setGravity(Gravity.CENTER);
			descView.setSingleLine(true);
			RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(descView, descParams);
			imageParams.addRule(RelativeLayout.ABOVE, 1);
		}
		addView(image, imageParams);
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
			// getId returns the id the parent gave this item with setId, or View.NO_ID when it
			// gave none.
			listener.OnClickAd(getId());
		}
	}
}
