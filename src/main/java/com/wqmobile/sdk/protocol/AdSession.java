package com.wqmobile.sdk.protocol;

import android.util.Log;

import com.wqmobile.sdk.protocol.model.AdPayload;

/**
 * The host's ad session: names its part of the ResourceCache and is told of each payload's
 * progress, on the download thread. The host extends update to use the loaded ads.
 */
public class AdSession {
	private final String cacheKey;

	public AdSession(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void update(AdPayload payload) {
		// Only logs; a payload never given a stage prints its stage as null.
		Log.d("AdSession", payload.getResourceKey() + " " + payload.getStage() + " " + payload.isSuccess());
	}
}
