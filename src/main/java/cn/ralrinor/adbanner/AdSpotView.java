/*
 * Full-screen push ad view that shows the ad's background bitmap with a row of five dots along the
 * bottom that fill in one by one, and acts on a click according to a four-character prefix of the
 * ad's link. A Timer started while the window is visible drives AdSpotRefreshTask, whose messages
 * AdSpotHandler turns into filled dots until the host Activity is finished. Clicks spawn threads
 * for reporting and downloading, and each download posts a notification whose id comes from a
 * static counter shared by every instance.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;

/**
 * 桌面推送显示子View
 */
public class AdSpotView extends RelativeLayout implements
		android.view.View.OnClickListener {

	@Override
	public void onClick(View v) {
		AdLogger.debug("AdSpotView", "onClick");

		// The link comes from getImageUrl; a null or empty value makes the click do nothing at
		// all.
		this.clickUrl = adItem.getImageUrl();
		if ((clickUrl != null) && (clickUrl.length() != 0)) {
			this.setClickable(false);
			// Prefixes match in any case, but substring(4) passes the remainder on with its
			// original case.
			if ((clickUrl.toLowerCase().startsWith("web:"))
					|| (clickUrl.toLowerCase()
							.startsWith("scr:"))) {

				// The progress bar is added only now, full width and 8 pixels high, and is handed
				// to the web view.
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				addView(progressBar, params);
				((LayoutParams) progressBar.getLayoutParams()).height = 8;
				AdWebView.setInstance(new AdWebView(context, progressBar, clickUrl.substring(4), adItem));
				
				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith(
					"dow:")) {

				String adUrl = clickUrl.substring(4);
				String extension = adUrl.lastIndexOf(".") > adUrl.lastIndexOf("/") ? adUrl
						.substring(adUrl.lastIndexOf("."), adUrl.length()) : "";
				String key = adItem.getTitle();
				String baseName = adUrl.substring(adUrl.lastIndexOf("/") + 1,
						adUrl.length() - extension.length());
				String fileName = baseName + extension;
				File file = AdUtils.getDownloadFile(this.context, fileName);

				// Assigned before the download thread starts because startDownload and
				// showNotification post and cancel through it.
				this.notificationManager = ((NotificationManager) this.context
						.getSystemService(Context.NOTIFICATION_SERVICE));
				new Thread(new AdDownloadTask(this, file, adUrl, baseName, extension, fileName, key)).start();

				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith("tel:")){
				AdUtils.dialPhone(context, clickUrl.substring(4));
				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith("wal:")){
				String url = clickUrl.substring(4);

				Intent intent = new Intent(
						context.getApplicationContext(), AdSpotActivity.class);
				intent.setAction("ADWALL_INFO");
				Bundle extras = new Bundle();
				extras.putString("url", url);
				intent.putExtras(extras);
				context.startActivity(intent);
				setClickable(true);
			}
			// Runs for any non-empty link, including one whose prefix matched no branch.
			new Thread(new AdReportTask(this)).start();

		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		AdLogger.info("onWindowVisibilityChanged", "visibility:" + visibility);
		// The dot timer runs only while the window is visible; hiding cancels and drops it, and
		// showing again starts a new one.
		if (visibility == VISIBLE) {
			startTimer();
		} else {
			if (timer != null)
				timer.cancel();
			timer = null;
			AdLogger.info("onWindowVisibilityChanged",
					"Cancel the timer.");
		}
	}

	/**
	 * Runs on the AdDownloadTask thread and blocks while AdUtils.download fetches the file. The
	 * notification is posted under the current static id, which is saved in tempId and then
	 * advanced by 10, so successive downloads get distinct ids 2, 12, 22 and so on. On success the
	 * notification is cancelled and the file is installed when no package name can be read from
	 * it, or its app opened otherwise; on a null result the notification stays.
	 */
	final void startDownload(Context context, AdInfo adItem, String baseName, String extension, String url, String fileName, String key) {
		new Thread(new AdDownloadStartTask(this, context, adItem)).start();
		showNotification(android.R.drawable.stat_sys_download, LocalizedStrings
				.translate("downloading"), baseName + extension, url);
		int tempId = notificationId;
		notificationId = 10 + notificationId;
		File file = AdUtils.download(context, url, AdUtils
				.getDownloadFile(context, fileName), key);
		if (file != null) {
			new Thread(new AdDownloadCompleteTask(this, context, adItem)).start();
			this.notificationManager.cancel(tempId);
			if ((AdUtils.getApkPackage(context, file) == null)
					|| (AdUtils.getApkPackage(context, file).length() == 0L))
				AdUtils.installApk(context, file, adItem);
			if ((AdUtils.getApkPackage(context, file) != null)
					&& (AdUtils.getApkPackage(context, file).length() != 0L))
				AdUtils.openApp(context, AdUtils.getApkPackage(context, file));
		}
	}

	/**
	 * The period spreads the switch interval over the dots: an interval of 5 gives 5000 / 5 = 1000
	 * ms per dot, first tick after 1 ms. The integer result must be positive for Timer.schedule to
	 * accept it, and any earlier timer is cancelled first so only one runs.
	 */
	protected void startTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new AdSpotRefreshTask(this), 1L, AdUtils
				.getSwitchInterval(context) * 1000 / imageViews.length);
	}

	AdInfo adItem = null;

	Activity activity = null;

	Context context = null;

	String apkName = null;

	String appTitle = null;

	/**
	 * Five dots; both the timer period and AdSpotHandler's end condition depend on this length.
	 */
	ImageView[] imageViews = new ImageView[5];

	Timer timer = null;

	Handler handler = null;

	String clickUrl = null;

	Bitmap emptyDotImage = null;

	Bitmap filledDotImage = null;

	Bitmap backgroundBitmap = null;

	private NotificationManager notificationManager;

	private ProgressBar progressBar;
	/**
	 * Static, so the id sequence is shared by all AdSpotView instances in the process.
	 */
	private static int notificationId = 2;

	public AdSpotView(Context context, AdInfo adInfo) {
		super(context);

		progressBar = new ProgressBar(context,
				  null, android.R.attr.progressBarStyleHorizontal);
		
		this.context = context;
		this.adItem = adInfo;

		backgroundBitmap = adInfo.getBgBitmap();

		// 设置广告块View背景
		setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));

		// The dot bitmaps are read as resources relative to this class's package; any failure is
		// swallowed and leaves a bitmap null, in which case the dots show no image.
		try (InputStream dw = getClass().getResourceAsStream("i/__sdk_dw");
				InputStream db = getClass().getResourceAsStream("i/__sdk_db")) {
			this.emptyDotImage = BitmapFactory.decodeStream(dw);
			this.filledDotImage = BitmapFactory.decodeStream(db);

		} catch (Exception e) {
		}

		setOnClickListener(this);
		setFocusable(true);
		setClickable(true);

		TableLayout tableLayout = new TableLayout(context);
		tableLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		TableRow tableRow = new TableRow(context);
		android.widget.TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each dot starts empty; AdSpotHandler later swaps in the filled bitmap by index.
		for (int i = 0; i < this.imageViews.length; i++) {
			this.imageViews[i] = new ImageView(context);
			if (this.emptyDotImage != null)
				this.imageViews[i].setImageBitmap(this.emptyDotImage);
			tableRow.addView(this.imageViews[i], cellParams);

		}

		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(0, 5, 0, 0);
		tableLayout.addView(tableRow, rowParams);
		// The dot row is centred horizontally and sits 30 pixels above the bottom edge.
		RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tableParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		tableParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tableParams.setMargins(0, 0, 0, 30);
		addView(tableLayout, tableParams);

		setVisibility(VISIBLE);
		// Created in the constructor, so the handler binds to the constructing thread's Looper and
		// the dot updates run there.
		this.handler = new AdSpotHandler(this);

	}

	/** 显示推送下载通知 */
	private void showNotification(int icon, String tickerText,
			String contentTitle, String contentText) {
		// Tapping the notification opens AdSpotActivity with action DOWNLOADMNG; the id used is
		// notificationId before startDownload advances it.
		Notification notification = new Notification(icon,
				tickerText, System.currentTimeMillis());
		Intent intent = new Intent(getContext(), AdSpotActivity.class);
		intent.setAction("DOWNLOADMNG");
		PendingIntent contentIntent = PendingIntent.getActivity(
				getContext(), 0, intent, 0);
		notification.setLatestEventInfo(getContext(), contentTitle,
				contentText, contentIntent);
		this.notificationManager.notify(notificationId, notification);
	}

}
