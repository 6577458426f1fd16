package com.ad.request;

import java.net.URLEncoder;

/**
 * The parameters of an ad request: the adspace and the app it is for.
 */
public class AdRequestInfo {
	private final String adspaceId;
	private final String appId;

	public AdRequestInfo(String adspaceId, String appId) {
		this.adspaceId = adspaceId;
		this.appId = appId;
	}

	public String getParams() {
		// Both values are form-encoded, so a space becomes "+". A null id or app id throws.
		return "id=" + URLEncoder.encode(adspaceId) + "&appid=" + URLEncoder.encode(appId);
	}
}
