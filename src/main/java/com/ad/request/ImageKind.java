package com.ad.request;

import android.content.Context;
import android.util.Base64;

/**
 * The kind of an ad, from its "type" field.
 */
public enum ImageKind {
	/**
	 * The codes are explicit, so reordering the constants does not change them.
	 */
	TEXT(1), IMAGE(2), CALL(3);

	private final int code;

	ImageKind(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The server sends its JSON in Base64. */
	public static String decode(Context context, String body) throws Exception {
		// Base64.DEFAULT accepts line breaks. Malformed input throws IllegalArgumentException.
		return new String(Base64.decode(body, Base64.DEFAULT), "UTF-8");
	}
}
