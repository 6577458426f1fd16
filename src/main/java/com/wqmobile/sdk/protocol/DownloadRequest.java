package com.wqmobile.sdk.protocol;

/**
 * A download for the DownloadWorker: the resource url and who is told of the result.
 */
public class DownloadRequest {
	final DownloadListener listener;
	/**
	 * Also the url that is downloaded; the same object is handed back to the listener.
	 */
	final String id;

	public DownloadRequest(DownloadListener listener, String id) {
		this.listener = listener;
		this.id = id;
	}
}
