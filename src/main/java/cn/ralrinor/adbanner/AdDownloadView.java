/*
 * Shows a dimmed overlay with one button that downloads, installs or opens the app file found at
 * url. The constructor derives the file name parts and the local file from the URL, then builds
 * the UI. The click listeners and their background tasks read those package-visible fields back.
 * Those tasks call startDownload, which reports status, posts a notification, downloads through
 * AdUtils and then installs or opens the APK. setButtonClickable hands button changes back to the
 * UI thread through handler.
 */
package cn.ralrinor.adbanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

public class AdDownloadView extends RelativeLayout {

	/**
	 * Static, so it is shared by every AdDownloadView. It holds the id the next notification is
	 * posted under, and startDownload advances it by 10 for each download it starts.
	 */
	private static int notificationId = 2;

	private NotificationManager notificationManager;
	Button downloadButton;
	private RelativeLayout contentLayout;
	Context context;
	/**
	 * Bound to the thread that runs the constructor. Button updates and the network error toast
	 * are posted through it, so the view should be built on the UI thread.
	 */
	Handler handler;
	AdInfo adInfo;
	String url;
	String externalState;
	final String extension;
	final String key;
	final String baseName;
	final String fileName;
	final File file;

	public AdDownloadView(Context context, AdInfo adInfo, String url) {
		super(context);
		this.context = context;
		handler = new Handler();
		this.adInfo = adInfo;
		this.url = url;

		externalState = Environment.getExternalStorageState();
		extension = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.substring(url.lastIndexOf("."), url.length()) : "";
		key = adInfo.getTitle();
		baseName = url.substring(url.lastIndexOf("/") + 1, url.length() - extension.length());
		fileName = baseName + extension;
		// Resolved once here. The existence check below and both click tasks use this same File.
		file = AdUtils.getDownloadFile(context, fileName);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		showDownloadUI();
	}

	private void showDownloadUI() {
		// The overlay is built only when external storage is mounted; otherwise a toast is shown
		// and the view gets no children.
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			contentLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);

			contentLayout.setBackgroundColor(Color.BLACK);
			// An alpha of 100 out of 255 makes the black background a translucent dim.
			contentLayout.getBackground().setAlpha(100);
			// Tapping the dim area removes every child view, which hides the overlay together with
			// its button.
			contentLayout.setOnClickListener(new CloseClickListener(this));
			addView(contentLayout, param);

			downloadButton = new Button(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = 3;
			params.topMargin = 3;
			params.rightMargin = 5;
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			downloadButton.getBackground().setAlpha(200);
			downloadButton.setMinWidth(100);
			contentLayout.addView(downloadButton, params);

			// The label and listener are chosen from whether the file existed at construction
			// time. A new file gets DownloadClickListener; an existing one gets
			// RedownloadClickListener.
			if (!file.exists()) {
				downloadButton.setText(LocalizedStrings.translate("freedow"));
				downloadButton
						.setOnClickListener(new DownloadClickListener(this));
			} else if (file.exists()) {
				downloadButton.setText(LocalizedStrings.translate("download_again"));
				downloadButton
						.setOnClickListener(new RedownloadClickListener(this));
			}
			params = (RelativeLayout.LayoutParams) downloadButton
					.getLayoutParams();
			params.height = 50;
		} else {
			Toast.makeText(context, LocalizedStrings.translate("no_SDCard"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The notification's tap opens AdSpotActivity with action "DOWNLOADMNG". It is posted under
	 * the current static notificationId, so a later notify with the same id would replace it.
	 */
	private void showNotification(int icon, String tickerText,
			String contentTitle, String contentText) {
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(getContext(),
				AdSpotActivity.class);
		notificationIntent.setAction("DOWNLOADMNG");
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(getContext(), contentTitle, contentText,
				contentIntent);
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Runs on the click task's background thread and blocks through AdUtils.download. The values
	 * come in as parameters, which the callers fill from this view's fields.
	 */
	final void startDownload(Context context, AdInfo adInfo, String baseName,
			String extension, String url, String fileName, String key) {
		// With no network, only a toast is posted through handler; nothing is reported or
		// downloaded.
		if (AdUtils.isNetworkAvailable(context)) {
			// The status report runs on its own thread, so the download does not wait for it.
			new Thread(new DownloadStartTask(this, context, adInfo)).start();
			showNotification(android.R.drawable.stat_sys_download,
					LocalizedStrings.translate("downloading"), baseName + extension, url);
			// the next download gets its own notification id
			final int tempId = notificationId;
			// For example, the first download notifies under 2, keeps 2 as tempId, and the next
			// download uses 12.
			notificationId += 10;
			File file = AdUtils.getDownloadFile(context, fileName);
			file = AdUtils.download(context, url, file, key);
			// Only a download that AdUtils reports complete gets status 4, has its notification
			// cancelled and is installed or opened. Otherwise the notification stays.
			if (AdUtils.isDownloadComplete(context, url)) {
				new Thread(new DownloadCompleteTask(this, context, adInfo)).start();
				notificationManager.cancel(tempId);

				// When no package name can be read from the file, the APK is installed. When one
				// can be read, that app is opened.
				if (AdUtils.getApkPackage(context, file) == null || AdUtils.getApkPackage(context, file).length() == 0) {
					AdUtils.installApk(context, file, adInfo);
				}
				if (AdUtils.getApkPackage(context, file) != null && AdUtils.getApkPackage(context, file).length() != 0) {
					AdUtils.openApp(context, AdUtils.getApkPackage(context, file));
				}
			}
		} else {
			handler.post(new NetworkErrorToastTask(this, context));
		}
		// Reached after both the network and the no-network branch, so the button is enabled again
		// once the task ends.
		setButtonClickable(true);
	}

	// 下载线程中调用
	final void setButtonClickable(final boolean clickable) {
		// Callers run on background threads, so the view change is posted to the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloadButton.setClickable(clickable);
			}
		});
	}

}
