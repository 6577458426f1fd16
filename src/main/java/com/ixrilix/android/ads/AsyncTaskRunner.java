package com.ixrilix.android.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a loader on its own thread and hands its result to the listener on the main thread.
 */
public final class AsyncTaskRunner {
	private AsyncTaskRunner() {
	}

	public static void execute(final MaterialLoader loader, final LoadListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Runs on the new thread. If load throws, the thread ends and the listener is
				// never called.
				final Object result = loader.load();
				if (listener != null) {
					// A Handler on the main looper delivers the result, null included, on the main
					// thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							listener.onFinish(result);
						}
					});
				}
			}
		}.start();
	}
}
