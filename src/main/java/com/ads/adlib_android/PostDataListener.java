package com.ads.adlib_android;

/**
 * 提交结果回调 of AdHttpClient.postWithListener
 */
public interface PostDataListener
{
	/** The post was answered 200; the values are the paramMap's "pkgName", "adid" and "downloaduri". */
	void onPostSuccess(String pkgName, String adId, String downloadUri);

	/** The post failed with an exception. */
	void onPostFailed();
}
