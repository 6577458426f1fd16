/*
 * Downloads resources on one background HandlerThread, which start creates once together with a
 * Handler on its looper. Callers post Messages whose obj is a DownloadRequest to getHandler. The
 * looper handles them one at a time, fetches each over HTTP and tells the request's listener.
 */
package com.wqmobile.sdk.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One background thread that downloads the resources of DownloadRequests, one at a time.
 */
public class DownloadWorker {
	private static Handler handler;

	public static synchronized void start() {
		if (handler != null)
			return;
		HandlerThread thread = new HandlerThread("ad-download");
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				DownloadRequest request = (DownloadRequest) msg.obj;
				byte[] data = download(request.id);
				// the listener gets back the very id object it gave
				if (data == null)
					request.listener.onAdFailed(request.id);
				else
					request.listener.onAdDownloaded(data, request.id);
			}
		};
	}

	/**
	 * Null until start has run.
	 */
	public static Handler getHandler() {
		return handler;
	}

	/**
	 * Returns null for a status of 400 or above or for any IOException, which the handler reports
	 * as onAdFailed; the connection is closed either way.
	 */
	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) > 0;)
				out.write(buffer, 0, len);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
