package com.calralor.mobplate.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The publisher's own request parameters, sent with every ad request.
 */
public class AdRequest {

    private final Map<String, Object> params;

    public AdRequest() {
        this(new HashMap<String, Object>());
    }

    /**
     * The map is kept as given, not copied.
     */
    public AdRequest(Map<String, Object> params) {
        this.params = params;
    }

    /** Returns a new mutable map of the request parameters. */
    public Map getRequestMap(Context context) {
        // A new copy on each call, so callers may change it without touching the stored
        // parameters.
        return new HashMap<String, Object>(params);
    }
}
