/*
 * Builds a horizontal ad banner with one child view per ad body, either an image item or a text
 * item. Each item is sized to a share of AdConfig.width, and the items are chained left to right.
 * Item clicks go on to the single AdListener set with setListener. The constructor also writes the
 * shared scale factors into AdConfig before drawing.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告层
 */
public class AdLayout extends RelativeLayout implements AdListener
{
	private final String	IMG_TYPE		= "IMG";
	private final String	TEXT_TYPE		= "TEXT";

	private Context			context;
	private AdHead			head;
	private List			bodies;
	private List			bodyIds			= new ArrayList();
	/**
	 * Set from the constructor argument; markDeleted can only turn it on, and nothing shown turns
	 * it off.
	 */
	private boolean			deleted;
	private AdListener		listener;
	private boolean			fit;

	private String			TAG				= "ad";

	/**
	 * 构造AdLayout对象
	 */
	public AdLayout(Context context, AttributeSet attrs)
	{
		// The XML-inflation constructors set no context, head or bodies, and draw no items.
		super(context, attrs);
		AdSdkUtils.logInfo(TAG, "ad(Context context, AttributeSet attrs)");
	}

	public AdLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		AdSdkUtils.logInfo(TAG, "ad(Context context, AttributeSet attrs, int defStyle)");
	}

	/**
	 * 构造AdLayout对象
	 */
	public AdLayout(Context context, AdHead aHead, List adBodyList, boolean fit, boolean isDelete)
	{
		super(context);
		AdSdkUtils.logInfo(TAG, "ad(Context context,ahead aHead ,List<abody> adBodyList,boolean fit,boolean isDelete)");
		this.context = context;
		head = aHead;
		bodies = adBodyList;
		deleted = isDelete;
		this.fit = fit;

		// 设置背景渐变色
		GradientDrawable gradientDrawable = AdSdkUtils.createGradientDrawable(new int[] { AdConfig.gradientStart, AdConfig.gradientEnd });
		setBackgroundDrawable(gradientDrawable);

		// 设置广告条高宽尺寸
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) AdConfig.width, (int) AdConfig.height);
		this.setLayoutParams(layoutParams);

		// 计算固定的X,Y缩放比例
		AdConfig.scaleX = AdConfig.width / AdConfig.baseWidth;
		// Both factors are static AdConfig fields, so each new layout overwrites them for
		// everything that reads them; e.g. a width of 480 over a base width of 320 gives 1.5.
		AdConfig.scaleY = AdConfig.height / AdConfig.baseHeight;

		drawAdBodies(adBodyList);
	}

	private void drawAdBodies(List adBodyList)
	{
		// Cleared first so the list holds exactly the ids of the bodies drawn in this pass.
		bodyIds.clear();
		AdSdkUtils.logInfo(TAG, "drawadAdBobyList(List<abody> adBodyList)");

		for (int index = 0; index < adBodyList.size(); index++)
		{
			AdBody aBody = (AdBody) adBodyList.get(index);
			bodyIds.add(aBody.getId().toString());

			// A body with widthPercent 25 on a 480-wide banner gets 0.25 × 480 = 120 pixels.
			int adWidth = (int) ((float) (aBody.getWidthPercent() / 100.0) * AdConfig.width);

			RelativeLayout adView = null;
			// 图片或文本item的id
			int id_index = index + 256;

			if (aBody.getType().equalsIgnoreCase(IMG_TYPE))
			{
				// getImageDesc must be non-null; with a description the image gets 15 px of side
				// padding and 5 px of top and bottom padding, and with a blank one it gets none.
				boolean descIsEmpty = aBody.getImageDesc().trim().equals("");

				int left = descIsEmpty ? 0 : 15;
				int top = descIsEmpty ? 0 : 5;
				int right = descIsEmpty ? 0 : 15;
				int bottom = descIsEmpty ? 0 : 5;

				Bitmap bmp = null;
				try
				{
					bmp = AdSdkUtils.decodeBase64Bitmap(aBody.getImageData());
					adView = new ImageItemView(context, bmp, aBody.getImageDesc(), left, top, right, bottom);
					((ImageItemView) adView).setListener(this);

				} catch (OutOfMemoryError ex)
				{
					// bmp is assigned before the view is built, so an OutOfMemoryError inside
					// ImageItemView can still recycle the decoded bitmap; adView stays null and
					// this body adds no view.
					if (bmp != null && !bmp.isRecycled())
					{
						bmp.recycle();
						AdSdkUtils.logSdkDebug("ad bmp is recycled");
					}
				}
			}
			else if (aBody.getType().equalsIgnoreCase(TEXT_TYPE))
			{
				adView = new TextItemView(context, aBody.getText(), aBody.getTextSize());
				((TextItemView) adView).setListener(this);
			}

			// Bodies whose type is neither IMG nor TEXT also leave adView null and are skipped.
			if (adView != null)
			{
				// Item i gets id 256 + i, so its RIGHT_OF rule can point at 256 + i − 1, the item
				// drawn just before it; the first item has no rule and sits at the left edge.
				adView.setId(id_index);
				LayoutParams adViewLayout = AdSdkUtils.createLayoutParams(adWidth, LayoutParams.FILL_PARENT);

				if (index > 0)
				{
					adViewLayout.addRule(RelativeLayout.RIGHT_OF, id_index - 1);
				}
				this.addView(adView, adViewLayout);
			}
		}

	}

	@Override
	public void OnClickAd(int itemId)
	{
		if (listener != null)
		{
			listener.OnClickAd(itemId);
		}
	}

	public final void setListener(AdListener adListener)
	{
		listener = adListener;
	}

	public final boolean isDeleted()
	{
		return deleted;
	}

	public final void markDeleted()
	{
		deleted = true;
	}

	public final AdHead getHead()
	{
		return head;
	}

	public final List getBodies()
	{
		return bodies;
	}
}
