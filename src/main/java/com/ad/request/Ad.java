/*
 * Holds one ad from the server's list. create copies the given fields into a new instance and maps
 * the type string to an ImageKind.
 */
package com.ad.request;

import android.content.Context;

import java.util.Locale;

/**
 * One ad of the list the server answers.
 */
public class Ad {
	private String title;
	private String description;
	private String clickUrl;
	private ImageKind kind;
	private String phone;
	private String baseUrl;
	private String pictureUrl;

	public static Ad create(Context context, String title, String description, String clickUrl, long fetchTime,
			String type, String phone, String clickLogUrl, String pictureUrl) {
		Ad ad = new Ad();
		ad.title = title;
		ad.description = description;
		ad.clickUrl = clickUrl;
		// Upper-casing with Locale.US makes the match case-insensitive, so "image" becomes IMAGE.
		// An unknown type throws IllegalArgumentException, and a null type throws
		// NullPointerException.
		ad.kind = ImageKind.valueOf(type.toUpperCase(Locale.US));
		ad.phone = phone;
		// The click-log URL is the value stored as baseUrl.
		ad.baseUrl = clickLogUrl;
		ad.pictureUrl = pictureUrl;
		return ad;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public ImageKind getKind() {
		return kind;
	}

	public String getPhone() {
		return phone;
	}

	/** The click-log url, to which the extra is added. */
	public String getBaseUrl() {
		return baseUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
