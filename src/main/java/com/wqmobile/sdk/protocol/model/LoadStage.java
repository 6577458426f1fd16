/*
 * Lists the two stages an AdPayload can carry.
 */
package com.wqmobile.sdk.protocol.model;

public enum LoadStage {
	enum_AD_RESOURCE, enum_AD_ALL_COMPLETE
}
