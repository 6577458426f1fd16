package com.ads.adlib_android;

/**
 * 广告头: the ad's id (negative: an error code, -2 a server message), its position, type and
 * the URL of its bodies
 */
public final class AdHead
{
	/**
	 * A negative value marks an error. For -2, message holds the server's text.
	 */
	int				adId;
	int				position;
	String			type	= "";
	String			message	= "";
	String			url		= "";
	/**
	 * Null until setCacheKey is called.
	 */
	private String	cacheKey;
	private String	customData;
	/**
	 * False until markDownloaded(); nothing here resets it.
	 */
	private boolean	downloaded;

	public int getAdId()
	{
		return adId;
	}

	public int getPosition()
	{
		return position;
	}

	public String getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}

	public String getUrl()
	{
		return url;
	}

	public void setCacheKey(String cacheKey)
	{
		this.cacheKey = cacheKey;
	}

	public String getCacheKey()
	{
		return cacheKey;
	}

	public void setCustomData(String customData)
	{
		this.customData = customData;
	}

	/** The bodies came from the server, not from the cache. */
	public void markDownloaded()
	{
		downloaded = true;
	}
}
