package com.calralor.mobplate.ads.inner;

import android.util.Base64;

/**
 * Text encoding of the request's cipher bytes: Base64 on one line.
 */
public final class BytesEncoder {

    private BytesEncoder() {
    }

    public static String encode(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the text fits in one parameter.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
