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
import android.graphics.drawable.Drawable;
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

		this.clickUrl = adItem.getImageUrl();
		if ((clickUrl != null) && (clickUrl.length() != 0)) {
			this.setClickable(false);
			if ((clickUrl.toLowerCase().startsWith("web:"))
					|| (clickUrl.toLowerCase()
							.startsWith("scr:"))) {

				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				addView(progressBar, params);
				((LayoutParams) progressBar.getLayoutParams()).height = 8;
				AdWebView.setInstance(new AdWebView(context, progressBar, clickUrl.substring(4), adItem));
				
				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith(
					"dow:")) {

				String adUrl = clickUrl.substring(4);
				String str3 = adUrl.lastIndexOf(".") > adUrl.lastIndexOf("/") ? adUrl
						.substring(adUrl.lastIndexOf("."), adUrl.length()) : "";
				String name = adItem.getTitle();
				String str2 = adUrl.substring(adUrl.lastIndexOf("/") + 1,
						adUrl.length() - str3.length());
				String fileName = str2 + str3;
				File file = AdUtils.getDownloadFile(this.context, fileName);

				this.notificationManager = ((NotificationManager) this.context
						.getSystemService(Context.NOTIFICATION_SERVICE));
				new Thread(new AdDownloadTask(this, file, adUrl, str2, str3, fileName, name)).start();

				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith("tel:")){
				String url = clickUrl.substring(4);
				AdUtils.dialPhone(context, url);
				setClickable(false);
			} else if (clickUrl.toLowerCase().startsWith("wal:")){
				String url = clickUrl.substring(4);

				Intent localIntent = new Intent(
						context.getApplicationContext(), AdSpotActivity.class);
				localIntent.setAction("ADWALL_INFO");
				Bundle extras = new Bundle();
				extras.putString("url", url);
				localIntent.putExtras(extras);
				context.startActivity(localIntent);
				setClickable(true);
			}
			new Thread(new AdReportTask(this)).start();

		}
	}

	@Override
	protected void onWindowVisibilityChanged(int parm1) {
		super.onWindowVisibilityChanged(parm1);
		AdLogger.info("onWindowVisibilityChanged", "visibility:" + parm1);
		if (parm1 == VISIBLE) {
			startTimer();
		} else {
			if (timer != null)
				timer.cancel();
			timer = null;
			AdLogger.info("onWindowVisibilityChanged",
					"Cancel the timer.");
		}
	}

	final void startDownload(Context context, AdInfo adItem, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6) {
		new Thread(new AdDownloadStartTask(this, context, adItem)).start();
		showNotification(android.R.drawable.stat_sys_download, LocalizedStrings
				.translate("downloading"), paramString2 + paramString3, paramString4);
		int i = notificationId;
		notificationId = 10 + notificationId;
		File localFile = AdUtils.download(context, paramString4, AdUtils
				.getDownloadFile(context, paramString5), paramString6);
		if (localFile != null) {
			new Thread(new AdDownloadCompleteTask(this, context, adItem)).start();
			this.notificationManager.cancel(i);
			if ((AdUtils.getApkPackage(context, localFile) == null)
					|| (AdUtils.getApkPackage(context, localFile).length() == 0L))
				AdUtils.installApk(context, localFile, adItem);
			if ((AdUtils.getApkPackage(context, localFile) != null)
					&& (AdUtils.getApkPackage(context, localFile).length() != 0L))
				AdUtils.openApp(context, AdUtils.getApkPackage(context, localFile));
		}
	}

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

	ImageView[] imageViews = new ImageView[5];

	Timer timer = null;

	Handler handler = null;

	String clickUrl = null;

	Bitmap emptyDotImage = null;

	Bitmap filledDotImage = null;

	Bitmap backgroundBitmap = null;

	private NotificationManager notificationManager;

	private ProgressBar progressBar;
	private static int notificationId = 2;

	public AdSpotView(Context paramContext, AdInfo paramAdInfo) {
		super(paramContext);

		progressBar = new ProgressBar(paramContext,
				  null, android.R.attr.progressBarStyleHorizontal);
		
		this.context = paramContext;
		this.adItem = paramAdInfo;

		backgroundBitmap = paramAdInfo.getBgBitmap();

		// 设置广告块View背景
		Drawable localDrawable = new BitmapDrawable(backgroundBitmap);
		setBackgroundDrawable(localDrawable);

		try (InputStream dw = getClass().getResourceAsStream("i/__sdk_dw");
				InputStream db = getClass().getResourceAsStream("i/__sdk_db")) {
			this.emptyDotImage = BitmapFactory.decodeStream(dw);
			this.filledDotImage = BitmapFactory.decodeStream(db);

		} catch (Exception localException) {
		}

		setOnClickListener(this);
		setFocusable(true);
		setClickable(true);

		TableLayout localTableLayout = new TableLayout(paramContext);
		localTableLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		TableRow localTableRow = new TableRow(paramContext);
		android.widget.TableRow.LayoutParams localLayoutParams1 = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < this.imageViews.length; i++) {
			this.imageViews[i] = new ImageView(paramContext);
			if (this.emptyDotImage != null)
				this.imageViews[i].setImageBitmap(this.emptyDotImage);
			localTableRow.addView(this.imageViews[i], localLayoutParams1);

		}

		TableLayout.LayoutParams localLayoutParams2 = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		localLayoutParams2.setMargins(0, 5, 0, 0);
		localTableLayout.addView((View) localTableRow, localLayoutParams2);
		RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		localLayoutParams3.addRule(14);

		localLayoutParams3.addRule(12);
		localLayoutParams3.setMargins(0, 0, 0, 30);
		addView(localTableLayout, localLayoutParams3);

		setVisibility(VISIBLE);
		this.handler = new AdSpotHandler(this);

	}

	/** 显示推送下载通知 */
	private void showNotification(int paramInt, String paramString1,
			String paramString2, String paramString3) {
		Notification localNotification = new Notification(paramInt,
				paramString1, System.currentTimeMillis());
		Intent localIntent = new Intent(getContext(), AdSpotActivity.class);
		localIntent.setAction("DOWNLOADMNG");
		PendingIntent localPendingIntent = PendingIntent.getActivity(
				getContext(), 0, localIntent, 0);
		localNotification.setLatestEventInfo(getContext(), paramString2,
				paramString3, localPendingIntent);
		this.notificationManager.notify(notificationId, localNotification);
	}

}
