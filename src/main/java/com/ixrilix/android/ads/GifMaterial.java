package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A GIF ad material: its first frame.
 */
public final class GifMaterial {
	private final Bitmap frame;

	private GifMaterial(Bitmap frame) {
		this.frame = frame;
	}

	/** The material, or null when the bytes are not a picture. */
	public static GifMaterial decode(byte[] data) {
		// data must not be null. For a GIF only the first frame is decoded.
		Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
		return frame == null ? null : new GifMaterial(frame);
	}

	public int getWidth() {
		return frame.getWidth();
	}

	public int getHeight() {
		return frame.getHeight();
	}

	/** A copy of the frame, which stays usable after recycle(). */
	public Bitmap getContent() {
		return frame.copy(frame.getConfig(), true);
	}

	public void recycle() {
		// After this, getContent can no longer copy the frame.
		frame.recycle();
	}
}
