/*
 * An image button for the browser bar. createSelector builds a drawable that changes with the
 * button's press and focus state.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * 浏览器工具栏按钮
 */
final class QuickShortcut extends ImageView {

	QuickShortcut(Context context) {
		super(context);
	}

	/** Shows pressed while pressed, focused while focused, and normal otherwise. */
	static Drawable createSelector(Bitmap pressed, Bitmap normal, Bitmap focused) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(pressed));
		selector.addState(new int[] { android.R.attr.state_focused }, new BitmapDrawable(focused));
		// A StateListDrawable uses the first state that matches, so pressed wins over focused.
		// This empty set matches any state, so it must come last.
		selector.addState(new int[0], new BitmapDrawable(normal));
		return selector;
	}
}
