package com.wqmobile.sdk.protocol;

/**
 * Told by the DownloadWorker how a resource download ended.
 */
public interface DownloadListener {
	void onAdFailed(String adPayloadId);

	/**
	 * data is never null here; a failed download goes to onAdFailed instead.
	 */
	void onAdDownloaded(byte[] data, String adPayloadId);
}
