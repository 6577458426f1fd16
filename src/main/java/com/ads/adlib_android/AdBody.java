package com.ads.adlib_android;

/**
 * 广告体: one item of an ad, an image (IMG) or a text (TEXT), with its share of the banner width
 */
public final class AdBody
{
	String	id			= "";
	String	type		= "";
	/**
	 * A share of the banner width in percent: 50 on a 320-wide banner is 160.
	 */
	int		widthPercent;
	String	imageDesc	= "";
	String	imageData	= "";
	String	text		= "";
	/**
	 * Strings default to "", not null, and the text size defaults to 14.
	 */
	int		textSize	= 14;
	String	pkgName		= "";
	String	pkgUri		= "";
	String	downloadUri	= "";
	String	clickUrl	= "";
	String	feeUri		= "";

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public int getWidthPercent()
	{
		return widthPercent;
	}

	public String getImageDesc()
	{
		return imageDesc;
	}

	/** Base64 of the image file */
	public String getImageData()
	{
		return imageData;
	}

	public String getText()
	{
		return text;
	}

	public int getTextSize()
	{
		return textSize;
	}

	public String getPkgName()
	{
		return pkgName;
	}

	public String getPkgUri()
	{
		return pkgUri;
	}

	public String getDownloadUri()
	{
		return downloadUri;
	}

	/** The page a click opens */
	public String getClickUrl()
	{
		return clickUrl;
	}

	/** The stat address hit when the page has loaded */
	public String getFeeUri()
	{
		return feeUri;
	}
}
