/*
 * Adapts the LoadListener callback to the owner's finishListener, passing on the Context and
 * callback data captured at construction and ignoring the data given to onFinish.
 */
package com.ixrilix.android.ads.material;

import android.content.Context;

import com.ixrilix.android.ads.LoadListener;

public final class FinishCallback implements LoadListener {
	private final Context context;
	private final Object callbackData;
	final AdBaseView owner;
	FinishCallback(final AdBaseView owner, final Context context,final Object callbackData) {
		this.owner = owner;
		this.context = context;
		this.callbackData = callbackData;
	}

	@Override
	public final void onFinish(final Object data)
	{
		owner.finishListener.finished(this.context, this.callbackData);
	}
	
}
