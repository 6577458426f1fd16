/*
 * Downloads an APK from a URL on a background thread into an "lsense" folder on external storage,
 * and shows progress and the result as notifications. The constructor derives the target file and
 * a notification id from the URL. doInBackground streams the body into that file and publishes
 * progress. onPostExecute then either offers installation and launches the installer, or reports
 * failure. A static map from URL to id lets isDownloading tell whether a URL still has a task, and
 * lets repeated tasks for one URL share a notification slot.
 */
package com.ads.adlib_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ApkDownloadTask extends AsyncTask {
	private ApkInstallBroadcastReceiver installReceiver;
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	private static boolean receiverRegistered = false;
	/**
	 * Keyed by URL. An entry is added in the constructor and removed only at the end of
	 * onPostExecute.
	 */
	private static HashMap runningTasks = new HashMap<String,Integer>();
	private static int nextTaskId = 0;
	private int taskId;
	private String fileName;
	private String taskKey;
	private File apkFile;

	public ApkDownloadTask(Context context, String url) {
		this.notificationManager= null;
		this.notification= null;
		this.taskKey = url;
		this.context = context;
		this.fileName=url;
		String filePathRoot = Environment.getExternalStorageDirectory().getAbsolutePath()+"/lsense";
		File downLoadFileDir = new File(filePathRoot);
		if (!downLoadFileDir.exists()) {
			downLoadFileDir.mkdirs();
		}

		// Only the last path segment of the URL names the local file, so a URL ending in
		// "/a/app.apk" is saved as lsense/app.apk.
		apkFile = new File(downLoadFileDir, new File(fileName).getName());
		// Ids start at 1. A URL already in the map reuses its id, so its notifications replace
		// those of the earlier task.
		if (!runningTasks.containsKey(taskKey)) {
			nextTaskId++;
			runningTasks.put(taskKey, new Integer(nextTaskId));
			taskId = nextTaskId;
		} else {
			taskId = ((Integer)runningTasks.get(taskKey)).intValue();
		}

	}
	
	/**
	 * Returns an int[2]. Index 0 stays 0 on success and becomes -1 on a non-200 status or any
	 * exception; index 1 is the notification id. Any existing file is deleted before writing, and
	 * both streams are closed in finally.
	 */
	private Object downloadApk(String... params) {
		// [0]: -1 on failure, [1]: notification id
		int[] result = new int[2];
		int sumSoFar = 0;
		result[1] = taskId;
		String urlString = params[0];
		InputStream inputStream = null;
		FileOutputStream fos = null;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connection timeout is set, at 5 seconds; reads have no limit here.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet getReq = new HttpGet(urlString);
			HttpResponse httpResp = httpClient.execute(getReq);
			if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				result[0] = -1;
				return result;
			}
			HttpEntity httpEntity = httpResp.getEntity();
			final long fileTotal = httpEntity.getContentLength();
			inputStream = httpEntity.getContent();
			
			if (inputStream != null) {
				if (this.apkFile.exists()) {
					this.apkFile.delete();
				}
				fos = new FileOutputStream(this.apkFile);
				
				byte[] data = new byte[1024];
				int len = 0;
				int reportedPercent = 0;
				
				while ((len = inputStream.read(data)) != -1) {
					fos.write(data, 0, len);
					sumSoFar += len;
					int percent = (int) (sumSoFar * 100L / fileTotal);
					// report progress in steps of about 5 percent
					if (fileTotal > 0 && (reportedPercent == 0 || percent - 5 > reportedPercent)) {
						// Progress is published only when the content length is known. The first
						// chunk always publishes and sets reportedPercent to 5. After that, a
						// chunk publishes when percent exceeds reportedPercent + 5, and each
						// publish raises reportedPercent by only 5: first after 10%, then after
						// 15%. The value shown is the real percentage.
						reportedPercent += 5;
						publishProgress(new Integer[] {
								Integer.valueOf((int) ((sumSoFar*1.0f / fileTotal) * 100)),
								taskId });
					}
				}
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			result[0] = -1;
			return result;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (fos != null)
					fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Reusing notificationId means the progress, success and failure messages of one task replace
	 * each other in a single notification. The intent fires when the notification is tapped.
	 */
	private void showNotification(int iconId, String title,
			String text, Intent intent, int notificationId) {
		this.notificationManager = ((NotificationManager) this.context
				.getSystemService("notification"));
		this.notification = new Notification(iconId, title,
				System.currentTimeMillis());
		this.pendingIntent = PendingIntent.getActivity(this.context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification.setLatestEventInfo(this.context, title,
				text, this.pendingIntent);
		this.notificationManager.notify(notificationId, this.notification);
	}
	
	public static boolean isDownloading(String key) {
		return ApkDownloadTask.runningTasks.containsKey(key);
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return downloadApk((String) params[0]);
	}
	
	@Override
	protected final void onPostExecute(Object resultObject) {
		int[] result = (int[]) resultObject;
		// On success, a "download complete, tap to install" notification is shown and the
		// installer is launched at once. Both point at the same file URI with the APK MIME type.
		if (result[0] != -1) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(
					Uri.parse("file://" + this.apkFile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			showNotification(android.R.drawable.stat_sys_download_done, this.fileName, "下载完成,点击开始安装",
					intent, result[1]);

			// The static flag makes this registration happen once per process, for package added,
			// removed, replaced and install broadcasts.
			if (!receiverRegistered) {
				AdSdkUtils.logDebug("Download", "registerApkInstallReceiver");
				receiverRegistered = true;
				IntentFilter filter = new IntentFilter();
				filter
						.addAction("android.intent.action.PACKAGE_ADDED");
				filter
						.addAction("android.intent.action.PACKAGE_REMOVED");
				filter
						.addAction("android.intent.action.PACKAGE_REPLACED");
				filter
						.addAction("android.intent.action.PACKAGE_INSTALL");
				filter.addDataScheme("package");
				if (this.installReceiver == null)
					this.installReceiver = new ApkInstallBroadcastReceiver();
				// the application context: the flag is static, so the receiver must outlive the activity
				this.context.getApplicationContext().registerReceiver(this.installReceiver,
						filter);
			}
			Intent installIntent = new Intent("android.intent.action.VIEW");
			installIntent.setDataAndType(
					Uri.parse("file://" + this.apkFile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(installIntent);
		} else {
			// On failure, the notification and a toast both read "download failed", and the
			// notification carries an empty intent.
			Intent intent = new Intent();
			showNotification(android.R.drawable.stat_sys_download_done, this.fileName, "下载失败", intent,
					result[1]);
			Toast.makeText(this.context, "下载失败", Toast.LENGTH_LONG).show();
		}
		// Removing the key in both branches makes isDownloading return false for this URL. A later
		// task for the same URL then gets a new id.
		runningTasks.remove(taskKey);
	}
	
	@Override
	protected final void onPreExecute() {
	}
	
	@Override
	protected final void onProgressUpdate(Object[] values) {
		// Values are [percent, notification id], as published by downloadApk.
		Integer[] progress = (Integer[]) values;
		Intent intent = new Intent();
		showNotification(android.R.drawable.stat_sys_download, this.fileName, "下载了 "
				+ progress[0] + "%", intent, progress[1]
				.intValue());
		super.onProgressUpdate(progress);
	}
}
