/*
 * Holds the values of one install record. The setters take the values as given, with no checks.
 */
package com.ads.adlib_android;

/**
 * 安装记录
 */
public final class InstallSoftEntity {
	private String pkgUri;
	private String pkgName;
	private String time;
	/**
	 * The ad id is an int, matching the table's INTEGER adid column.
	 */
	private int adId;
	private String downloadUri;

	/** The address the install is reported to */
	public String getPkgUri() {
		return pkgUri;
	}

	public void setPkgUri(String pkgUri) {
		this.pkgUri = pkgUri;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getDownloadUri() {
		return downloadUri;
	}

	public void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}
}
