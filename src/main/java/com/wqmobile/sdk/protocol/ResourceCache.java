/*
 * Holds downloaded bytes in one process-wide map, keyed by cache key and resource key joined with
 * a slash; both methods synchronize on the instance.
 */
package com.wqmobile.sdk.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloaded resources in memory, by session cache key and resource key.
 */
public class ResourceCache {
	private static final ResourceCache instance = new ResourceCache();
	private final Map<String, byte[]> resources = new HashMap<String, byte[]>();

	public static ResourceCache getInstance() {
		return instance;
	}

	public synchronized void put(String cacheKey, String resourceKey, byte[] data) {
		// A second put for the same pair replaces the earlier bytes.
		resources.put(cacheKey + "/" + resourceKey, data);
	}

	public synchronized byte[] get(String cacheKey, String resourceKey) {
		return resources.get(cacheKey + "/" + resourceKey);
	}
}
