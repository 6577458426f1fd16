/*
 * Fetches ad data over HTTP and returns it as an InputStream, or null on any failure. get sends a
 * plain GET through URLConnection and returns the live response stream. post, postWithListener and
 * postForm each send a POST through a fresh Apache DefaultHttpClient and return the whole body
 * buffered in memory. Every method uses a 30 s connect timeout and a 60 s read timeout, and treats
 * only status 200 as success. Each reports a failure through AdSdkUtils.notifyConnectFailed,
 * passing either the status code or the exception message as text.
 */
package com.ads.adlib_android;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class AdHttpClient
{
	private static String LOG_TAG = "net";

	/**
	 * 通过URL连接获取网络数据，URL最后一段会被编码
	 * 
	 * @param url
	 *            目标网络地址
	 */
	public static InputStream get(String url)
	{
		AdSdkUtils.logSdkDebug("requestBody..." + url);
		InputStream inputStream = null;
		try
		{

			// Only the last path segment is encoded, so the slashes before it stay intact. For
			// example, ".../ads/a b.txt" becomes ".../ads/a%20b.txt". A URL with no "/" throws here
			// and ends in the catch, which returns null.
			int lastIndex = url.lastIndexOf("/");
			String downloadFileUrl = url.substring(0, lastIndex);
			downloadFileUrl += "/" + URLEncoder.encode(url.substring(lastIndex + 1)).replace("+", "%20");

			URL requestUrl = new URL(downloadFileUrl);
			URLConnection urlConnection = requestUrl.openConnection();

			// Timeouts are in milliseconds: 30000 to connect and 60000 between reads, the same
			// values the POST methods set.
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(60 * 1000);

			// The cast holds for http and https URLs; any other scheme throws ClassCastException,
			// which the catch turns into a null result.
			HttpURLConnection conn = (HttpURLConnection) urlConnection;
			// getResponseCode sends the request and blocks until the status line arrives or a
			// timeout fires.
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				// Unlike the POST methods, this stream is not buffered: it reads straight from the
				// open connection, so the caller has to consume it.
				inputStream = conn.getInputStream();
			}
			else
			{
				// Any status other than 200, even another 2xx such as 204, counts as a failure;
				// the code goes out as text, e.g. "404", and null is returned.
				AdSdkUtils.notifyConnectFailed(String.valueOf(responseCode));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null" instead of throwing.
			AdSdkUtils.notifyConnectFailed(String.valueOf(e.getMessage()));
		}

		return inputStream;
	}

	/**
	 * 通过POST方法获取网络数据
	 */
	public static InputStream post(String url, String vars)
	{
		InputStream inputStream = null;
		AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,String vars) ");
		AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,String vars) " + "-- the url is:" + url);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);

		try
		{
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost postRequest = new HttpPost(url);

			// vars is sent as is, so it must already be form-encoded, e.g. "a=1&b=x%20y"; with
			// null vars the POST goes out with no body and no Content-Type.
			if (vars != null)
			{
				StringEntity entity = new StringEntity(vars, HTTP.UTF_8);
				postRequest.setEntity(entity);
				postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}

			HttpResponse response = httpClient.execute(postRequest);
			int statusCode = response.getStatusLine().getStatusCode();

			AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,String vars) " + " StatusCode :" + statusCode);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// read before the shutdown, which closes the connection under the stream
				inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
				httpClient.getConnectionManager().shutdown();
				AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,String vars) " + " -- request success !!!!");
			}
			else
			{
				// On a non-200 status the response body is not read and null is returned.
				AdSdkUtils.notifyConnectFailed(String.valueOf(response.getStatusLine().getStatusCode()));
			}
		} catch (Exception e)
		{
			AdSdkUtils.logError(LOG_TAG, "PostData(String url,String vars) " + "-- request is error !!!!!");
			e.printStackTrace();
			AdSdkUtils.notifyConnectFailed(String.valueOf(e.getMessage()));

		}
		return inputStream;
	}

	/**
	 * 通过POST和侦听器获得网路数据
	 */
	public static InputStream postWithListener(String url, String vars, Map paramMap, PostDataListener listener)
	{
		// Sends the same request as post, plus a listener: onPostSuccess fires after a 200
		// response has been buffered, and onPostFailed fires only when an exception is thrown, not
		// on a non-200 status.
		AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,Map vars,PostDataListener listener) ");
		AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,Map vars,PostDataListener listener) " + " -- the url is:" + url);

		InputStream is = null;
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);

		try
		{
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			if (vars != null)
			{
				StringEntity entity = new StringEntity(vars, HTTP.UTF_8);
				httppost.setEntity(entity);
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,Map vars,PostDataListener listener) " + " -- request success !!!!");
				// read before the shutdown, which closes the connection under the stream
				is = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
				httpclient.getConnectionManager().shutdown();
				if (listener != null)
				{
					// With a listener, paramMap must be non-null and its values must be Strings;
					// otherwise the exception lands in the catch, which calls onPostFailed while
					// is already holds the buffered body, so that body is still returned.
					String pkgName = (String) paramMap.get("pkgName");
					String adId = (String) paramMap.get("adid");
					String downloadUri = (String) paramMap.get("downloaduri");
					listener.onPostSuccess(pkgName, adId, downloadUri);
				}

			}
			else
			{
				AdSdkUtils.notifyConnectFailed(String.valueOf(response.getStatusLine().getStatusCode()));

				if (listener != null)
				{
					is = null;
				}

			}
		} catch (Exception e)
		{
			AdSdkUtils.logError(LOG_TAG, "request error !!!!!");
			e.printStackTrace();
			AdSdkUtils.notifyConnectFailed(String.valueOf(e.getMessage()));

			if (listener != null)
			{
				listener.onPostFailed();
			}
		}
		return is;
	}

	/**
	 * 通过HttpForm的方法获得网络数据
	 */
	public static InputStream postForm(String url, Map paramMap)
	{
		AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,Map vars) ");
		AdSdkUtils.logInfo(LOG_TAG, "PostData(String url,Map vars) " + " -- the url is:" + url);

		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);

		InputStream is = null;

		try
		{
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url);
			// Raw list of BasicNameValuePair, filled in keySet order, which is the order the
			// fields appear in the body.
			List params = new ArrayList();

			// With a null map no entity is set and the POST carries an empty body.
			if (paramMap != null)
			{
				Set set = paramMap.keySet();
				for (Iterator iter = set.iterator(); iter.hasNext();)
				{
					String key = (String) iter.next();
					// Values are cast to String; a non-String value throws ClassCastException,
					// which is caught below, and the method returns null.
					params.add(new BasicNameValuePair(key, (String) paramMap.get(key)));

					// Logs every pair except one whose trimmed key is "key".
					if (!key.trim().equals("key"))
					{
						Log.i("adsdk", key + " | " + paramMap.get(key));
					}
				}

				// Logs the local time just before the request is sent.
				Format formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				long currentTime = System.currentTimeMillis();
				Date date = new Date(currentTime);
				String dateNow = formatter.format(date);
				Log.i("adsdk", "rq:" + dateNow);

				// UrlEncodedFormEntity encodes names and values as UTF-8, joins them with &, and
				// sets the form Content-Type itself; e.g. a value "x y" under key a becomes a=x+y.
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}

			HttpResponse response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				AdSdkUtils.logDebug(LOG_TAG, "PostData(String url,Map vars) " + " -- request success !!!!");
				// read before the shutdown, which closes the connection under the stream
				is = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
				httpclient.getConnectionManager().shutdown();
			}
			else
			{
				AdSdkUtils.notifyConnectFailed(String.valueOf(response.getStatusLine().getStatusCode()));
				is = null;
			}
		} catch (Exception e)
		{
			AdSdkUtils.logError(LOG_TAG, "request error !!!!!");
			e.printStackTrace();
			AdSdkUtils.notifyConnectFailed(String.valueOf(e.getMessage()));
		}
		return is;
	}
}
