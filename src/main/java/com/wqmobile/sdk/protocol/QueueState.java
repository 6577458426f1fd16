/*
 * Names two states a queue can be in, idle or busy.
 */
package com.wqmobile.sdk.protocol;

public enum QueueState {
	IDLE, BUSY
}
