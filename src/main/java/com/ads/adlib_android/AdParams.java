package com.ads.adlib_android;

/**
 * 广告请求参数, set as AdLoaderThread.params
 */
public final class AdParams
{
	/**
	 * Reads the device through AdLoaderThread's context. [0] is the network type, [1] and [2]
	 * the latitude and longitude.
	 */
	public double[] getDeviceInfo()
	{
		// fill must run first, since the array reads the static fields that it sets.
		AdDeviceInfo.fill(AdLoaderThread.context);
		return new double[] { AdDeviceInfo.connectionType, AdDeviceInfo.latitude, AdDeviceInfo.longitude };
	}
}
