package com.ad.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that fetch ads and build click-tracking URLs; the class keeps no state between
 * calls.
 */
public class AdLoader {
	/**
	 * 
	 * Request ads from the server and parse them from the JSON response.
	 * 
	 * @param context
	 *            Context for the application.
	 * @param adRequestInfo
	 *            Information for ad request.
	 * @param id
	 *            Advertising placement id for current app
	 * @param appId
	 *            Application id for current app.
	 * @return List of the parsed ads; ads that fail to parse are skipped.
	 */
	public static List fetchAds(Context context,AdRequestInfo adRequestInfo, String id, String appId) {
		AdUtil.validateContext(context);
		AdUtil.validateAdspaceId(id);
		AdUtil.validateAppId(appId);
		List ads = new ArrayList();
		
		try {
            // The "adrequest.server" system property, if set, replaces the built-in server
            // address.
            String response = AdUtil.request(context,adRequestInfo.getParams(), System.getProperty("adrequest.server", "http://mobads.baidu.com:80/cpro/ui/mads.php"), "lite");
            // The response goes through ImageKind.decode before parsing, and the resulting object
            // must hold an "ad" array.
            JSONArray jsonArray = new JSONObject(ImageKind.decode(context, response)).getJSONArray("ad");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is parsed on its own, so an entry missing any of the read fields
                // drops only that ad.
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    ads.add(Ad.create(context,obj.getString("tit"), obj.getString("desc"),obj.getString("curl"),
                    						System.currentTimeMillis(),obj.getString("type"),obj.getString("phone"), obj.getString("clklogurl"),
                    						obj.getString("w_picurl")));
                } catch (Exception e) {
                    AdRequestLog.log("getAds", e);
                }
            }
        } catch (Exception e) {
            AdRequestLog.log("getAds", e);
        }
        return ads;
	}
	/**
	 * Build url for clicking ad.
	 * 
	 * @param displayTimes
	 *            Number of times the ad was shown, must be more than 0.
	 * @return String The click url with the encoded extra parameter.
	 */
	public static String buildClickLogUrl(Ad ad, int displayTimes, int time, int index, int shift) {
		if (displayTimes <= 0)
			throw new IllegalArgumentException("showCount应该大于0 (showCount should be more than 0)");
		// Example: displayTimes 3, time+shift 20, index 1 and kind code 10 give
		// "000030001400001a,<device info>"; values of 0x100000 or more take more than five digits.
		String exTrackContent = String.format("%05x%05x%05x%x,%s", displayTimes,
				(time + shift), index, ad.getKind().getCode(), AdUtil.getDeviceInfo());
		exTrackContent = ExtraEncoder.encode(exTrackContent);
		String exTrackUrl = ad.getBaseUrl() + "&extra=" + exTrackContent;
		AdRequestLog.log("AdRequest.getClicklog", exTrackUrl);
		return exTrackUrl;
	}

}
