package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * Receives the result of AdFetcher.fetchConfig: null when the request failed or no key is set.
 */
interface AdListener2 {
  void onConfigReceived(JSONObject config);
}
