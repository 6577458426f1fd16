package com.ads.adlib_android;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏广告列表: loads through AdLoaderThread and lists the queued ads, with a footer under
 * them and a progress dialog while it loads. Its context must be an Activity.
 */
public class AdViewFull extends LinearLayout
{
	static long				lastRequestTime	= 0;
	/** What AdReportThread reports with after the list shows: the context, and the form data sent with each report */
	static Context			reportContext;
	static String			reportData;

	Context					context;
	ListView				adListView;
	View					footerView;
	List<QueueItem>			ads				= new ArrayList<QueueItem>();
	ProgressDialog			progressDialog;

	public AdViewFull(Context context)
	{
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);

		TextView footer = new TextView(context);
		footer.setText("以上为推广内容");
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 10, 0, 10);
		footerView = footer;
		adListView = new ListView(context);
		// Not selectable, so the footer takes no clicks.
		adListView.addFooterView(footerView, null, false);
		adListView.setVisibility(View.INVISIBLE);
		addView(adListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// fill runs before reportData is built, since reportData reads AdDeviceInfo.clientId.
		AdDeviceInfo.fill(context);
		// The application context, so the static field does not hold the Activity.
		reportContext = context.getApplicationContext();
		reportData = "cid=" + AdDeviceInfo.clientId + "&cver=" + AdConfig.clientVersion;

		// The dialog needs an Activity context, which is why the view's context must be one.
		progressDialog = ProgressDialog.show(context, null, "正在加载...");
		// These fields are replaced even when a loader is already running. A new loader starts
		// only while running is false.
		AdLoaderThread.context = context.getApplicationContext();
		AdLoaderThread.params = new AdParams();
		AdLoaderThread.handler = new AdViewFullHandler(this);
		if (!AdLoaderThread.running)
		{
			new AdLoaderThread().start();
		}
	}

	/** Moves the queued ads into the list. */
	static void refreshAds(AdViewFull view)
	{
		// Drains the queue until dequeue gives null, so each ad ends up in one list only.
		for (QueueItem item = AdQueue.dequeue(); item != null; item = AdQueue.dequeue())
		{
			view.ads.add(item);
		}
	}
}
