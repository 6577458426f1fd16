package com.ixrilix.android.ads;

/**
 * Receives the result of a {@link MaterialLoader} on the main thread.
 */
public interface LoadListener {
	void onFinish(Object data);
}
