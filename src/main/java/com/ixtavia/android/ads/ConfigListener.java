package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * Receives the result of AdFetcher.fetchConfig: null when the request failed or no key is set.
 */
interface ConfigListener {
  /**
   * A null config covers both a failed request and a missing key; the two cannot be told apart
   * here.
   */
  void onConfigReceived(JSONObject config);
}
