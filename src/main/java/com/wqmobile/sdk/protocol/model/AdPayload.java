/*
 * Records one resource's loading progress: a fixed key plus a stage, a success flag and downloaded
 * bytes, all of which can be set at any time.
 */
package com.wqmobile.sdk.protocol.model;

/**
 * The loading state of one ad's resource.
 */
public class AdPayload {
	private final String resourceKey;
	/**
	 * Null until setStage is first called.
	 */
	private LoadStage stage;
	private boolean success;
	private byte[] data;

	public AdPayload(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public LoadStage getStage() {
		return stage;
	}

	public void setStage(LoadStage stage) {
		this.stage = stage;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
