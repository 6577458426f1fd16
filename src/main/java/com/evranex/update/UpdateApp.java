package com.evranex.update;

import android.content.Context;

import cn.evranex.update.UpdateListener;

/**
 * The entry of the update library: check for a new version, download and install it, report.
 * The server address is the setting evranex.server.
 */
public final class UpdateApp
{
	/** The latest versionCode on the server. */
	static String latestVersionCode;

	private UpdateApp()
	{
	}

	static String server()
	{
		// Null when the property is not set.
		return System.getProperty("evranex.server");
	}

	/** Call on the main thread; the listener is called on the main thread. */
	public static void checkUpdate(Context context, UpdateListener listener)
	{
		// The application context, so the shared SdkConnect does not keep an Activity.
		SdkConnect.getInstance(context.getApplicationContext()).checkUpdate(listener);
	}

	/** Downloads the new version's APK and starts its install. */
	public static void downloadUpdate(Context context)
	{
		StorageUtil.startDownload(context, SdkConnect.getInstance(context.getApplicationContext()).fullParams);
	}

	/** Tells the server of this device and app. */
	public static void report(Context context)
	{
		SdkConnect.getInstance(context.getApplicationContext()).report();
	}
}
