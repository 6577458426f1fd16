package com.ixrilix.android.ads.material;

import android.content.Context;

/**
 * Told by {@link FinishCallback} that a load has finished.
 */
public interface FinishListener {
	void finished(Context context, Object data);
}
