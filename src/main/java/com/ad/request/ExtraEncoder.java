package com.ad.request;

import android.util.Base64;

public class ExtraEncoder {
	/** URL-safe Base64 of the click log's extra, without padding. */
	public static String encode(String extra) {
		// No padding: "ab" encodes to "YWI" rather than "YWI=".
		return Base64.encodeToString(extra.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
