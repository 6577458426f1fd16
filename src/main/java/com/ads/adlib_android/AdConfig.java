package com.ads.adlib_android;

import android.os.Build;

/**
 * 广告SDK配置. The host may change these before it starts AdLoaderThread.
 */
public final class AdConfig
{
	public static boolean	debug			= false;

	/** 应用id, sent inside the request key */
	public static int		appId			= 0;
	public static String	publisherKey	= "";
	public static String	channelId		= "";
	/** 广告位, sent as adtype */
	public static byte		appType			= 1;
	public static byte		osType			= 0;
	public static String	clientVersion	= "1.0";
	public static String	deviceModel		= Build.MODEL;

	/** 广告条尺寸, and the design size that the scales are taken against */
	public static float		width			= 320;
	public static float		height			= 50;
	public static float		baseWidth		= 320;
	public static float		baseHeight		= 50;
	/**
	 * The defaults equal the 320x50 base size, so both scales start at 1.
	 */
	public static float		scaleX			= 1;
	public static float		scaleY			= 1;
	/**
	 * ARGB colors; the 0xff top byte is fully opaque.
	 */
	public static int		gradientStart	= 0xff3d74b0;
	public static int		gradientEnd		= 0xff0e2c4c;
	/**
	 * Range 0 to 255. 235 is about 92% opaque.
	 */
	public static int		alpha			= 235;

	/** The folder the cached bodies are written to: the context's files dir, set on the loader's first run. */
	public static String	adDir			= null;

	/** GetAd2, read through the setting adlib.server when the request is built */
	static String getAdServer()
	{
		// Read on every call, so a changed property applies to the next request.
		return System.getProperty("adlib.server", "http://show.adserver.example/AdShowService.asmx/GetAd2");
	}
}
