package com.ads.adlib_android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息, filled from the device before each request. Location is not read: loc stays 0 and
 * lat/lng stay 0.
 */
public final class AdDeviceInfo
{
	public static String	clientId		= "";
	/**
	 * The API level as a string.
	 */
	public static String	sdk				= Build.VERSION.SDK;
	public static String	model			= Build.MODEL;
	public static byte		connectionType	= -1;
	public static byte		location		= 0;
	public static double	latitude		= 0;
	public static double	longitude		= 0;
	/**
	 * 0 until fill() runs.
	 */
	public static long		deviceHash		= 0;

	static void fill(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null. Using "" keeps the hash below computable.
		clientId = id == null ? "" : id;
		deviceHash = AdSdkUtils.hashString(clientId);
		// ConnectivityManager's type (0 mobile, 1 wifi), -1 without a network
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The cast keeps the small type constants unchanged.
		connectionType = (byte) (info == null ? -1 : info.getType());
	}
}
