package com.adrequest.queue.item;

import com.wqmobile.sdk.protocol.model.AdPayload;

/**
 * An ad waiting in the download queue: the url of its resource and its payload.
 */
public class Ad {
	private final String id;
	private final AdPayload payload;

	/**
	 * Both values are stored as given, without null checks.
	 */
	public Ad(String id, AdPayload payload) {
		this.id = id;
		this.payload = payload;
	}

	public String getId() {
		return id;
	}

	public AdPayload getPayload() {
		return payload;
	}
}
