/*
 * Confirmation-dialog form of the download flow. The constructor derives the extension, base name
 * and local file from the URL, then picks buttons by whether the file exists. A new file gets
 * DownloadConfirmListener and DeclineClickListener; an existing one gets ResumeConfirmListener and
 * DismissClickListener. The confirm tasks call startDownload on a background thread. startDownload
 * reports status, posts a notification, downloads, and then installs or opens the APK.
 */
package cn.ralrinor.adbanner;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

public class DownloadDialog extends AlertDialog {

	/**
	 * Static counter kept apart from AdDownloadView's. It starts at 2 and advances by 10 for each
	 * download that passes the network check.
	 */
	private static int       notificationId = 2;
	private NotificationManager notificationManager;
	/**
	 * Created when the dialog is constructed. Tasks post their toasts through it, so the dialog
	 * should be built on the UI thread.
	 */
	Handler handler = new Handler();
	protected DownloadDialog(final Context context,
			final AdInfo adInfo, final String url) {
		
		super(context);
		
		String externalState = Environment.getExternalStorageState();
		final String extension = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.substring(url.lastIndexOf("."), url.length()) : "";
		final String key = adInfo.getTitle();
		final String baseName = url.substring(url.lastIndexOf("/") + 1, url.length() - extension.length());
		final String fileName = baseName + extension;
		final File file = AdUtils.getDownloadFile(context, fileName);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Without mounted storage, only a toast is shown, and the dialog gets no message, title or
		// buttons.
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			if (!file.exists()) {
				this.setMessage(LocalizedStrings.translate("sure_dow"));
				this.setTitle(LocalizedStrings.translate("tip"));
				this.setButton(LocalizedStrings.translate("ok"),
						new DownloadConfirmListener(this, file, context, url, adInfo, baseName, extension, fileName, key));
				this.setButton2(LocalizedStrings.translate("cancel"),
						new DeclineClickListener(this, context, adInfo));
			} else {
				this.setMessage(LocalizedStrings.translate("sure_dow_again"));
				this.setTitle(LocalizedStrings.translate("tip"));
				this.setButton(LocalizedStrings.translate("ok"),
						new ResumeConfirmListener(this, file, context, url, adInfo, baseName, extension, fileName, key));
				this.setButton2(LocalizedStrings.translate("cancel"),
						new DismissClickListener(this));
			}

		} else {
			Toast.makeText(context, LocalizedStrings.translate("no_SDCard"), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Tapping the notification opens AdSpotActivity with action "DOWNLOADMNG". It is posted under
	 * the current static id, before that id is advanced.
	 */
	private void showNotification(int icon, String tickerText, String contentTitle, String contentText) {
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		
		Intent notificationIntent = new Intent(getContext(), AdSpotActivity.class);
		notificationIntent.setAction("DOWNLOADMNG");

		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(getContext(), contentTitle, contentText,
				contentIntent);

		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Runs on the confirm task's thread and blocks through AdUtils.download.
	 */
	final void startDownload(final Context context, final AdInfo adInfo, final String baseName, final String extension, final String url, final String fileName, final String key) {
		if (AdUtils.isNetworkAvailable(context)) {
			new Thread(new StartDownloadTask(this, context, adInfo)).start();
			showNotification(android.R.drawable.stat_sys_download,
					LocalizedStrings.translate("downloading"), baseName + extension, url);
		} else {
			// The early return skips the id bump and the download, so a failed network check uses
			// up no notification id.
			handler.post(new NetworkErrorTask(this, context));
			return;
		}
		
		// the next download gets its own notification id
		final int tempId = notificationId;
		// For example, the first download notifies and keeps tempId 2; the next one notifies under
		// 12.
		notificationId += 10;
		
        File file = AdUtils.getDownloadFile(context, fileName);
		file = AdUtils.download(context, url, file, key);
		// An incomplete download keeps its notification and is neither reported nor installed.
		if (AdUtils.isDownloadComplete(context, url)) {
			new Thread(new CompleteDownloadTask(this, context, adInfo)).start();
			notificationManager.cancel(tempId);

			// The file is installed when no package name can be read from it, and opened by that
			// package name when one can be read.
			if (AdUtils.getApkPackage(context, file) == null
					|| AdUtils.getApkPackage(context, file).length() == 0) {
				AdUtils.installApk(context, file, adInfo);
			} 
			if (AdUtils.getApkPackage(context, file) != null && AdUtils.getApkPackage(context, file).length() != 0) {
				AdUtils.openApp(context, AdUtils.getApkPackage(context, file));
			}
		}
	}
}
