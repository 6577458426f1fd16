package com.ads.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 全屏广告列表的行: each ad drawn as an AdLayout, its item clicks going to clickAd.
 */
public final class AdViewFullAdapter extends BaseAdapter
{
	private final AdViewFull	view;
	private final Context		context;

	AdViewFullAdapter(AdViewFull view, Context context)
	{
		this.view = view;
		this.context = context;
	}

	/**
	 * 广告点击: opens the clicked body's page in AdBrowseActivity with its feed URI and the ad
	 * id, and keeps the install record of a download ad (one with a package name). itemId is the
	 * value AdLayout's listener gets; context starts the activity.
	 */
	public static void clickAd(Context context, AdLayout layout, int itemId)
	{
		AdHead head = layout.getHead();
		// itemId minus 256 is the body index: item 258 is body 2.
		AdBody body = (AdBody) layout.getBodies().get(itemId - 256);
		// The record is saved before the browser opens, so the install receiver can find it by
		// package name.
		new InstallSoftDao(context).saveInstallRecord(body, head);
		Intent intent = new Intent(context, AdBrowseActivity.class);
		intent.putExtra("url", body.getClickUrl());
		intent.putExtra("feeuri", body.getFeeUri());
		intent.putExtra("adid", head.getAdId());
		context.startActivity(intent);
	}

	public int getCount()
	{
		return view.ads.size();
	}

	public Object getItem(int position)
	{
		return view.ads.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		QueueItem item = view.ads.get(position);
		// A new layout on every call. convertView is not reused.
		final AdLayout layout = new AdLayout(context, item.getHead(), item.getBodies(), true, false);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) AdConfig.height));
		layout.setListener(new AdListener()
		{
			public void OnClickAd(int itemId)
			{
				// layout is final so that the click can reach its head and bodies.
				clickAd(context, layout, itemId);
			}
		});
		return layout;
	}
}
