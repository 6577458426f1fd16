/*
 * Argument checks that throw IllegalArgumentException for a null context or for a null or empty
 * id, a blocking GET helper, and a model/release string used for click logs.
 */
package com.ad.request;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdUtil {
	public static void validateContext(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
	}

	public static void validateAdspaceId(String id) {
		if (id == null || id.length() == 0)
			throw new IllegalArgumentException("adspace id must not be empty");
	}

	public static void validateAppId(String appId) {
		if (appId == null || appId.length() == 0)
			throw new IllegalArgumentException("app id must not be empty");
	}

	/**
	 * Sends the request parameters to the url with a GET and returns the body.
	 */
	public static String request(Context context, String params, String url, String mode) throws IOException {
		// The request URL is url?params&mode=mode. getInputStream throws an IOException for error
		// statuses, and that exception passes to the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params + "&mode=" + mode).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which stops the copy.
			for (int len; (len = in.read(buffer)) > 0;)
				out.write(buffer, 0, len);
			return out.toString("UTF-8");
		} finally {
			// disconnect runs in finally, so the connection is also released when reading fails.
			conn.disconnect();
		}
	}

	/** The device's model and Android version, sent with the click log. */
	public static String getDeviceInfo() {
		return Build.MODEL + "/" + Build.VERSION.RELEASE;
	}
}
