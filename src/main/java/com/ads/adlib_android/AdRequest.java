/*
 * Carries the values of one ad request: the publisher and slot values that callers set one by one,
 * and the device values that setDefaults copies in. Each field stays at Java's default, null or 0,
 * until something sets it. The getters return the values as they stand, with no checks.
 */
package com.ads.adlib_android;

/**
 * 广告头请求, turned into the GetAd2 form by AdSdkUtils.buildPostHeadParams
 */
public final class AdRequest
{
	private int		appId;
	private String	publisherKey;
	private String	channel;
	private byte	adType;
	private String	clientVersion;
	private byte	os;
	private String	model;
	private byte	connectionType;
	private double	latitude;
	private double	longitude;
	private int		lastPosition;
	private String	clientId;
	private String	sdk;
	private byte	operatorId;
	private byte	location;
	private long	deviceHash;

	/**
	 * Fills the device values that no setter takes from AdDeviceInfo. The operator id stays 0
	 * (unknown).
	 */
	public void setDefaults()
	{
		// Reads AdDeviceInfo's static fields when it is called. A value that AdDeviceInfo takes on
		// later is not seen here, so a request built too early keeps the older values.
		clientId = AdDeviceInfo.clientId;
		sdk = AdDeviceInfo.sdk;
		location = AdDeviceInfo.location;
		deviceHash = AdDeviceInfo.deviceHash;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public void setPublisherKey(String publisherKey)
	{
		this.publisherKey = publisherKey;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	/**
	 * Setter names differ from the fields they set. This one sets adType, which getAdType reads
	 * back. In the same way, setVersion, setNetworkType and setPosition set clientVersion,
	 * connectionType and lastPosition.
	 */
	public void setAdSlot(byte adType)
	{
		this.adType = adType;
	}

	public void setVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	public void setOs(byte os)
	{
		this.os = os;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public void setNetworkType(byte connectionType)
	{
		this.connectionType = connectionType;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setPosition(int lastPosition)
	{
		this.lastPosition = lastPosition;
	}

	public int getAppId()
	{
		return appId;
	}

	public byte getAdType()
	{
		return adType;
	}

	public String getClientVersion()
	{
		return clientVersion;
	}

	public byte getOs()
	{
		return os;
	}

	public String getModel()
	{
		return model;
	}

	public byte getConnectionType()
	{
		return connectionType;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public int getLastPosition()
	{
		return lastPosition;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getSdk()
	{
		return sdk;
	}

	public byte getOperatorId()
	{
		return operatorId;
	}

	public byte getLocation()
	{
		return location;
	}

	public long getDeviceHash()
	{
		return deviceHash;
	}
}
