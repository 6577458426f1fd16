package com.ixrilix.android.ads;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of the ad request, the materials and the tracking URLs.
 */
public final class HttpHelper {
	/**
	 * Twenty seconds, applied to the connect and to each read.
	 */
	private static final int TIMEOUT = 20000;

	private AdLogger logger;

	public HttpHelper(Context context) {
	}

	public void setLogger(AdLogger logger) {
		this.logger = logger;
	}

	/** The body of the ad server's reply. */
	public InputStream requestAd(String url, String adspaceId) throws IOException {
		if (logger != null) {
			logger.debug(Utils.concatString("requestAd ", adspaceId));
		}
		return get(url);
	}

	/** The body at the URL, or null when it cannot be fetched. */
	public static InputStream openStream(String url) {
		try {
			return get(url);
		} catch (Exception e) {
			return null;
		}
	}

	public static void closeStream(InputStream in) {
		Utils.closeStream(in);
	}

	/** Fetches the URL and drops the body. */
	public static void sendTrack(String url) throws IOException {
		InputStream in = get(url);
		try {
			byte[] buf = new byte[1024];
			// Reads to the end so that the whole body is fetched.
			while (in.read(buf) > 0) {
			}
		} finally {
			in.close();
		}
	}

	private static InputStream get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Sends the request. Every status but 200 throws, including other 2xx codes.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Frees the connection before the error is thrown.
			conn.disconnect();
			throw new IOException(Utils.concatString("HTTP ", code, " from ", url));
		}
		// The caller owns the stream and must close it.
		return conn.getInputStream();
	}
}
