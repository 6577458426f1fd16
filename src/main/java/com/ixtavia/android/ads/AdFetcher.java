/*
 * Collects device facts (IDs, model, OS version, a screen size class and, for ad requests, a
 * cached location) into shared fields, then turns them into a brace-less JSON fragment that each
 * request method wraps and sends as the json query parameter of a GET. fetchAds asks for an array
 * of ads and passes each element to parseAd, which downloads icons and banners through a per-type
 * file cache, rescales them to the screen and stamps a logo in the corner. reportClick, reportView
 * and reportPpcall send actions 3, 5 and 4 and return the server's JSON object, while fetchConfig
 * sends action 1 and hands its result to the listener. Because every request goes through the same
 * mutable fields, each entry method must set them before buildRequestParams runs, and values it
 * does not set, such as bidId in fetchAds and fetchConfig, keep whatever the previous request
 * stored.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds requests to the ad server and turns its answers into ads.
 */
class AdFetcher {

	/**
	 * Used for the publisher key, screen size, assets, resources and the location service; most
	 * methods dereference it without a null check, and only requestLocation guards against null.
	 */
	Context    context;
	/** 发布者APP的KEY值 */
	private String     publisherKey; 
	/** 屏幕分辨率类型 */
	private int size;
	/** 设备 ID */
	private String deviceId;
	/** Android ID */
	private String androidId;
	/** 版本号 */
	private String version;
	/** 手机型号 */
	private String model;
	/** 手机OS版本 */
	private String osVersion;
	/** 请求的动作类型 */
	private int actionId;
	/** 广告id */
	private long bidId;
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;

	/** 接口地址字符串  */
	private String baseUrl = System.getProperty("ixtavia.server", "http://ads.example") + "/engine/android/androidSDKTest.do";

	/** 拼接json字符串的请求参数 */
	private String requestParams;
	/** 当前手机Location */
	Location location;
	/** 上一次获取手机定位的时刻 */
	long lastLocationTime;
	/** 接收配置请求的结果 */
	private ConfigListener listener;

	/**
	 * Initializes the request params
	 */
	AdFetcher(Context context) 
	{
		this.context   = context;
		// Read once here; a null or empty key later makes buildRequestParams return false, so
		// every request is skipped.
		publisherKey   = AdManager.getPublisherKey(context);
		
		// 有发布者KEY且不是测试模式时使用正式接口
		if (publisherKey != null && !AdManager.isTest()) {
			// The server root comes from the ixtavia.server system property, with a default
			// otherwise; the endpoint is chosen only here, so a later change to the test mode does
			// not switch endpoints for this instance.
			baseUrl    = System.getProperty("ixtavia.server", "http://ads.example") + "/engine/android/connect.do";
		}
		
	}

	/* *****************************************************************************************
	 * 方法说明：loadLogoBitmap(Context context)
	 * 根据屏幕宽度从 /assets 目录读取对应大小的logo图片
	 *   width <= 240 << 45*8
	 *   width <= 320 << 50*10
	 *   width <= 480 << 62*12
	 *   width <= 540 << 65*15
	 *   width >  540 << 68*17
	 * @param context
	 * @return Bitmap 读取失败时为 null
	 *******************************************************************************************/
	private Bitmap loadLogoBitmap(Context context)
	{
		Bitmap image = null;
		// The first matching threshold picks the asset: a 360-pixel-wide screen fails the 240 and
		// 320 checks and gets logo62x12.png, while 720 falls through to logo68x17.png.
		int width = AdManager.getScreenWidth(context);
		try {
			String fileName = null;
			if ( width <= 240 ) {
				fileName = "logo45x8.png";
			}
			else if ( width <= 320 ) {
				fileName = "logo50x10.png";
			}
			else if ( width <= 480 ) {
				fileName = "logo62x12.png";
			}
			else if ( width <= 540 ) {
				fileName = "logo65x15.png";
			}
			else {
				fileName = "logo68x17.png";
			}
			AssetManager am = context.getAssets(); 
			InputStream    is = am.open(fileName); 
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception error) {
			// Any failure, including a missing asset, is only logged and yields null, which
			// mergeBitmaps treats as having no logo.
			Log.i("AdEngine", "getImageFromAssetFile error.");
		}
		return image;
	}
	
	/* *****************************************************************************************
	 * 方法说明：mergeBitmaps( Bitmap topBitmap,Bitmap bottomBitmap)
	 * 合并两张图片，把 bottomBitmap 画在 topBitmap 的右下角
	 * @param topBitmap   广告图片
	 * @param bottomBitmap  广告logo
	 * @return Bitmap   合并后的Bitmap
	 *******************************************************************************************/
	private static Bitmap mergeBitmaps( Bitmap topBitmap,
											   Bitmap bottomBitmap) 
	{
		Bitmap bitmap = null;
		// A missing logo returns the ad bitmap unchanged, but a missing ad bitmap gives null even
		// when a logo exists.
		if (bottomBitmap == null) {
			bitmap = topBitmap;
		}
		else if (topBitmap == null) {
			bitmap = null;
		}
		else {
			int bottomWidth = bottomBitmap.getWidth();
			int bottomHeight = bottomBitmap.getHeight();
			int topWidth = topBitmap.getWidth();
			int topHeight = topBitmap.getHeight();				
			// The result always has the ad's size, so the logo never enlarges the picture.
			bitmap = Bitmap.createBitmap(topWidth, topHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(topBitmap, 0, 0, null);			
			// The logo's offset makes the two bottom-right corners meet: a 480x75 banner with a
			// 62x12 logo puts the logo at (418, 63); a logo larger than the banner gets a negative
			// offset and is clipped.
			canvas.drawBitmap(bottomBitmap, topWidth-bottomWidth, topHeight - bottomHeight, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return bitmap;
	}

	/**
	 * 按URL获取图片，有缓存类型时先读缓存，下载后写入缓存
	 * @param imageUrl 图片地址
	 * @param assetType 缓存类型，为 null 时不使用缓存
	 * @return 图片，失败时为 null
	 */
	private Bitmap loadBitmap(String imageUrl, AssetType assetType) 
	{
		
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

		Bitmap bitmap = null;
		// A null asset type skips both the cache lookup here and the cache write after download.
		if (assetType != null) {
			bitmap = AdFileCache.loadBitmap(context, fileName, assetType);		
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		HttpURLConnection con = null;
		URL url = null;
		try {
			url = new URL(imageUrl);
		} catch (MalformedURLException e1) {
			Log.i("AdEngine", "getBitmap imageUrl error.");
			// A malformed URL returns null before any connection is opened.
			return null;
		}
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(6000);
			con.setReadTimeout(6000);
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			byte[] data = null;
			// getContentLength gives -1 when the server sends no length; then nothing is read and
			// the method returns null.
			int length = con.getContentLength();
			if (length >= 0) 
			{
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int readLength = 0; 
				int remaining = length;
				// Each read asks for at most the bytes still expected and stops on the declared
				// length or an early end of stream: a 1300-byte image is read as 512, 512 and then
				// 276.
				while (remaining > 0 && (readLength = is.read(buffer, 0, Math.min(buffer.length, remaining))) > 0)
				{ 
					buf.write(buffer, 0, readLength); 
					remaining -= readLength; 
				} 
				data = buf.toByteArray();
				if (assetType != null) {
					// The cache write runs on its own thread with the same bytes, so decoding does
					// not wait for the file system.
					new Thread(new CacheWriteTask(this, fileName, assetType, data)).start();
				}				
				// decodeByteArray returns null when the bytes are not a decodable image, so
				// callers must still expect null.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			Log.i("AdEngine", "getBitmap openConnection error...");
		} finally {
			if (con != null) 
			{
				con.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * 制作Logo， 把logo放到广告图片的右下角
	 * @param drawable 广告图片
	 * @return 加上logo后的图片
	 */
	private Drawable applyLogo(Drawable drawable) 
	{
		// The cast requires a BitmapDrawable; any other Drawable class throws ClassCastException,
		// which the catch blocks in parseAd absorb.
		Bitmap drawableBitmap  = ((BitmapDrawable)drawable).getBitmap();
		Bitmap logo = loadLogoBitmap(context);
		Bitmap mappedBitmap = mergeBitmaps(drawableBitmap, logo);
		return new BitmapDrawable(mappedBitmap);
	}
	
	/**
	 * URL转化Drawable，有缓存类型时先读缓存，下载后写入缓存
	 * @param imageUrl 图片地址
	 * @param name 未使用
	 * @param assetType 缓存类型，为 null 时不使用缓存
	 * @return Drawable，失败时为 null
	 */
	private Drawable loadDrawable(String imageUrl, String name, AssetType assetType) 
	{
		// Uses the same last-path-segment cache key as loadBitmap, so both methods share naming
		// rules within a given asset type.
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		Drawable cachedDrawable = null;
		if (assetType != null) {
			cachedDrawable = AdFileCache.loadDrawable(context, fileName, assetType);
			if (cachedDrawable != null) {
				return cachedDrawable;
			}
		}

		BitmapDrawable drawable = null;
		URL url = null;
		try {
			url = new URL(imageUrl);
		} catch (MalformedURLException e1) {
			// After this, url stays null, so openConnection below throws and the outer catch makes
			// the method return null.
			Log.i("AdEngine", "createDrawableBanner URL error.");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			byte[] data = null;
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// Unlike loadBitmap, this reads until end of stream and ignores the declared
				// content length.
				while ((len = is.read(buffer)) != -1) {
					buf.write(buffer, 0, len);
				}
				is.close();
				buf.flush();
				buf.close();
				data = buf.toByteArray();
			} catch (Exception e) {
				Log.i("AdEngine", "createDrawableBanner InputStream  close or write error.");
			}
			if (assetType != null) {
				new Thread(new CacheWriteTask(this, fileName, assetType, data)).start();
			}
			// If the bytes are not an image, the drawable wraps a null bitmap rather than being
			// null itself.
			drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data,0, data.length));
			try {
		        // setTargetDensity is looked up by reflection; if that fails it is only logged,
		        // and the drawable is still returned at its default density.
		        Method setDensityMethod = BitmapDrawable.class.getMethod("setTargetDensity", DisplayMetrics.class);
		        setDensityMethod.invoke(drawable, context.getResources().getDisplayMetrics());
			} catch (Exception exception) {
				Log.i("AdEngine", "createDrawableBanner java.lang.reflect.Method error.");
				exception.printStackTrace();
			}
		} catch (Exception err) {
			Log.i("AdEngine", "createDrawableBanner error.");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}	
		}
		return drawable;
	}

	/**
	 * 将JSONObject对象转化成 AdData对象     
	 * @param adJson JSONObject对象 
	 * @return AdData广告对象
	 */
	private AdData parseAd(JSONObject adJson) {

		// An AdData is returned even on failure; keys that are missing or fail to parse leave
		// their fields unset.
		AdData ad = new AdData();
		Drawable[] banners = null;
		String[] texts = null;
		// 以下是对截取的字符串做JSON解析 生成广告Object
		int screenWidth = AdManager.getScreenWidth(context);
		int screenHeight = AdManager.getScreenHeight(context);
		try {
			// ----------------------------------------------------------------
			if (adJson.isNull("type")) 
			{
				// A missing or null type ends parsing at once, so no dialog, bidId or targetUrl is
				// read for such an ad.
				ad.setType(AdType.None);
				Log.d("AdEngine", "Ads type is not correct.");
				return ad;
			} 
			else if (adJson.getInt("type") == 1) 
			{
				ad.setType(AdType.Text);
				// Both the texts array and the icon are read only when "text" is present.
				if (!adJson.isNull("text")) {
					ad.setText(adJson.getString("text"));
					if (!adJson.isNull("texts")) {
						try {
							JSONArray jsonArray = adJson.getJSONArray("texts");
							int size = jsonArray.length();
							if (size > 0) {
								texts = new String[size];
								for (int i = 0; i < size; i++) {
									try {
										// An entry that cannot be read leaves a null slot, so the
										// array keeps the server's length.
										texts[i] = jsonArray.getString(i);
									} 
									catch (Exception e) {
										Log.i("AdEngine", "createAdFromJson JSONArray AdType.Text getString  error.");
									}
								}
							}
						} catch (Exception e) {
							Log.i("AdEngine", "createAdFromJson JSONArray  texts  error.");
						}
						ad.setTexts(texts);
					}
					// 只有文字广告读取图标
					if (!adJson.isNull("icon")) 
					{
						String iconUrl = adJson.getString("icon");

						Bitmap adBitmap = loadBitmap(iconUrl, AssetType.Icon);
						// Only the width is compared, so an icon whose width already equals the
						// target height keeps its own height; any other icon is scaled to a square
						// of that size.
						int defaultAdHeight = DisplayUtils.getAdHeightForWidth(screenWidth);
						if (adBitmap != null && adBitmap.getWidth() != defaultAdHeight)
						{
							adBitmap = DisplayUtils.scaleBitmap(adBitmap, defaultAdHeight,defaultAdHeight);
						}
						ad.setIcon(adBitmap);
					}
				}
			} 
			else if (adJson.getInt("type") == 2) 
			{
				ad.setType(AdType.Banner);
				if (!adJson.isNull("image")) {
					
					Drawable bannerDrawable  = loadDrawable(adJson.getString("image"), "", AssetType.Banner);
					// A failed download leaves the banner null; the rest of the ad is still read.
					if (bannerDrawable != null) {
						// The banner is rescaled only when its width differs from the screen
						// width; one that already matches keeps its own height.
						int bannerHeight = DisplayUtils.getIconSizeForWidth(screenWidth, screenHeight);
						Bitmap bannerBitmap =  ((BitmapDrawable)bannerDrawable).getBitmap();
						if(bannerBitmap.getWidth() != screenWidth){
							bannerBitmap = DisplayUtils.scaleBitmap(bannerBitmap, screenWidth, bannerHeight);
							bannerDrawable = new BitmapDrawable(bannerBitmap);
						}

						ad.setBanner(applyLogo(bannerDrawable));
					}
				
					if (!adJson.isNull("images")) {
						try {
							JSONArray jsonArray = adJson.getJSONArray("images");
							int size = jsonArray.length();
							if (size > 0) {
								banners = new Drawable[size];
								for (int i = 0; i < size; i++) {
									Drawable imageDrawable = null;
									try {
										// A failed download makes the getBitmap call below throw,
										// leaving this slot null; a failure inside applyLogo
										// leaves the scaled drawable without a logo.
										imageDrawable  = loadDrawable(jsonArray.getString(i), "", AssetType.Banner);
										int imageHeight = DisplayUtils.getIconSizeForWidth(screenWidth, screenHeight);
										Bitmap imageBitmap =  ((BitmapDrawable)imageDrawable).getBitmap();
										if(imageBitmap.getWidth() != screenWidth){
											imageBitmap = DisplayUtils.scaleBitmap(imageBitmap, screenWidth, imageHeight);
											imageDrawable = new BitmapDrawable(imageBitmap);
										}
										imageDrawable = applyLogo(imageDrawable);										
										
									} catch (Exception e) {
										Log.i("AdEngine", "createAdFromJson createDrawableBanner error.");
									}
									banners[i] = imageDrawable;
								}
							}
						} catch (Exception e) {
							Log.i("AdEngine", "createAdFromJson getJSONArray error.");
						}
						ad.setBanners(banners);
					}
				}
			} 
			else {
				// Unknown type numbers are marked Unknow; the dialog below is still read, but
				// bidId and targetUrl are not.
				ad.setType(AdType.Unknow);
				Log.d("AdEngine", "Ads type is not correct.");
			}

			// get the ppcall dialog
			JSONObject dialogJson = adJson.optJSONObject("ppcallDialog");
			if (dialogJson != null) 
			{
				AdCallDialog callDialog = new AdCallDialog();
				callDialog.setKey(dialogJson.optString("key"));
				// Colors are expected without the leading hash, so "FF0000" becomes "#FF0000"; a
				// value parseColor rejects throws, and the outer catch then stops parsing, so
				// bidId and targetUrl stay unset.
				String bgColor = dialogJson.optString("bgColor", null);
				if (!dialogJson.isNull("bgColor")) 
				{
					callDialog.setBackgroundColor(Color.parseColor("#"+ bgColor));
				}
				String textColor = dialogJson.optString("textColor", null);
				if (!dialogJson.isNull("textColor"))
				{
					callDialog.setTextColor(Color.parseColor("#" + textColor));
				}
				String banner = dialogJson.optString("banner", null);
				if (!dialogJson.isNull("banner")) 
				{
					Drawable drawable = loadDrawable(banner, "", AssetType.PPCDialog);
					callDialog.setDialogBanner(drawable);
				}
				String button = dialogJson.optString("button", null);
				if (!dialogJson.isNull("button")) 
				{
					Drawable drawable = loadDrawable(button, "", AssetType.PPCDialog);
					callDialog.setDialogButton(drawable);
				}
				String[] dialogTexts = null;
				JSONArray jsonArray = dialogJson.optJSONArray("texts");
				if (jsonArray != null) {
					int size = jsonArray.length();
					if (size > 0) {
						dialogTexts = new String[size];
						for (int i = 0; i < size; i++) {
							// optString gives an empty string for an element that is missing or
							// null.
							dialogTexts[i] = jsonArray.optString(i);
						}
					}
				}
				callDialog.setDialogTexts(dialogTexts);
				ad.setAdCallDialog(callDialog);
			}
			// ----------------------------------------------------------------------

			if (ad.getType() == AdType.None || ad.getType() == AdType.Unknow ) 
			{
				return ad;
			}
			
			if (!adJson.isNull("bidId")) 
			{
				// bidId stays null when the key is absent; the report methods call longValue on
				// it, so they need an ad whose bidId was set here.
				ad.setBidId(new Long(adJson.getLong("bidId")));
			}
			if (!adJson.isNull("targetUrl")) 
			{
				ad.setTargetUrl(adJson.getString("targetUrl"));
			}
		} catch (Exception error) {
			// Any exception ends parsing, and the ad keeps only the fields set before it.
			Log.i("AdEngine", "createAdFromJson ppcallDialog error.");
		}
		return ad;
	}
	
	/**
	 * 构建请求的参数
	 * @param requestType 请求类型，Ppcall 时使用对话框的key
	 * @param ad 相关的广告
	 * @return 没有发布者KEY时为 false
	 */
	private boolean buildRequestParams(RequestType requestType, AdData ad)
	{
		// An empty key is treated like a missing one, and requestParams is cleared so the fetch
		// methods also return null.
		if (publisherKey == null || publisherKey.equals("")	) 
		{
			requestParams = null;
			return false;
		}		
		// The fragment has no surrounding braces, because each fetch method adds them: key "abc",
		// action 2 and bid 0 start as "key":"abc","actionId":2,"bidId":0, and so on.
		final StringBuffer parametersBuf = new StringBuffer();
		if (requestType == RequestType.Ppcall) 
		{
			// For Ppcall the dialog's key replaces the publisher key, so ad must be non-null; an
			// ad without a dialog sends the quoted text "null".
			String key = (ad.getAdCallDialog() == null) ? null : ad.getAdCallDialog().getKey();
			parametersBuf.append("\"key\":\"" + key + "\",");
		} 
		else 
		{
			parametersBuf.append("\"key\":\"" + publisherKey + "\",");
		}
		parametersBuf.append("\"actionId\":" + actionId + ",");
		parametersBuf.append("\"bidId\":" + bidId + ",");
		parametersBuf.append("\"latitude\":" + latitude + ",");
		parametersBuf.append("\"longitude\":" + longitude + ",");
		// A null device or Android ID is written as a JSON null, while any other value is quoted.
		parametersBuf.append("\"deviceId\":" + (deviceId == null ? (null + ",") : ("\"" + deviceId + "\",")));
		parametersBuf.append("\"androidId\":" + (androidId == null ? (null + ",") 	: ("\"" + androidId + "\",")));
		parametersBuf.append("\"version\":" + "\"" + version + "\",");
		// size is sent as a quoted string, such as "2" for a 320-pixel-wide screen.
		parametersBuf.append("\"size\":" + "\"" + getSize() + "\",");
		parametersBuf.append("\"model\":" + "\"" + model + "\",");
		parametersBuf.append("\"osVersion\":" + "\"" + osVersion + "\"");
		requestParams = parametersBuf.toString();
		return true;
	}
	
	
	/**
	 * 具体执行request操作
	 * @return JSONObject 从服务器返回的JSONObject对象
	 */
	private JSONObject fetchJsonObjectViaClient()
	{
		if (requestParams == null) 
		{
			return null;
		}
		// The fragment goes into the URL unencoded; the multi-argument URI constructor below then
		// quotes any characters that are illegal in a URI.
		String url = baseUrl + "?json={" + requestParams + "}";
		HttpGet request = new HttpGet();
		try {			
			URL u = new URL(url);
			HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
			URI uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(),
					u.getPath(), u.getQuery(), null);
			request.setURI(uri);
			HttpResponse response = httpClient.execute(request);
			// Only a 200 response with a positive declared length is parsed, so a response of
			// unknown length (-1) also gives null.
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) // 状态码===200？
			{
				HttpEntity entity = response.getEntity();
				if (entity != null && entity.getContentLength() > 0) // 判断是否有效返回
				{
					JSONTokener jsonTokener = new JSONTokener(EntityUtils.toString(entity, "UTF-8"));
					return new JSONObject(jsonTokener);
				}
			}
		} catch (Exception e) {
			Log.i("AdEngine", "requestJSON DefaultHttpClient error.");
		} finally {
			// Aborting in finally releases the connection on every path, including after a
			// successful parse.
			request.abort(); // 关闭连接
		}
		return null;
	}
	
	/**
	 * 具体执行request操作
	 * @return JSONObject 从服务器返回的JSONObject对象，失败时为 null
	 */
	private JSONObject fetchJsonObject()
	{
		if (requestParams == null) {
			return null;
		}
		String httpUrl = baseUrl + "?json=";
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			// Unlike fetchJsonObjectViaClient, the whole fragment with its braces is form-encoded
			// here, so spaces become plus signs.
			URL url = new URL(httpUrl + URLEncoder.encode("{" + requestParams + "}", "UTF-8"));
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			// The status code is not checked; for an error status getInputStream throws, and the
			// catch returns null.
			conn.connect();
			// 读取响应
			StringBuilder responseBuilder = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = "";
			// readLine drops line breaks, which is harmless between JSON tokens; the reader
			// decodes with the platform default charset.
			while ((line = reader.readLine()) != null) {
				responseBuilder.append(line);
			}
			JSONTokener jsonTokener = new JSONTokener(responseBuilder.toString());
			return new JSONObject(jsonTokener);
		} catch (Exception e) {
			Log.i("AdEngine", "requestHttp connection error.");
		} finally {
			if (reader != null) {
				try {
					reader.close(); // 关闭流
				} catch (Exception e) {
					Log.i("AdEngine", "requestHttp BufferedReader  close error.");
				}
			}
			if (conn != null) {
				conn.disconnect(); // 断开连接
			}
		}
		return null;
	}
	
	/**
	 * 具体执行request操作
	 * @return JSONArray:从Http接口取到的json串
	 */
	private JSONArray fetchJsonArray()
	{
		if (requestParams == null) 
		{
			return null;
		}

		String httpUrl = baseUrl + "?json=";
		Log.i("AdEngine", "URL:" + baseUrl);
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(httpUrl + URLEncoder.encode("{" + requestParams + "}", "UTF-8"));
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.connect();
			// 读取响应
			StringBuilder responseBuilder = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) 
			{
				responseBuilder.append(line);
			}
			JSONTokener jsonTokener = new JSONTokener(responseBuilder.toString());
			// The response must be a top-level array; an object or a parse error throws and gives
			// null.
			return new JSONArray(jsonTokener);
		} catch (Exception e) {
			Log.i("AdEngine", "connectForJSONArray error.");
		} finally {
			if (reader != null) {
				try {
					reader.close(); // 关闭流
				} catch (Exception e) {
					Log.i("AdEngine", "connectForJSONArray BufferedReader close  error.");
				}
			}
			if (conn != null) {
				conn.disconnect(); // 断开连接
			}
		}
		return null;
	}

	/**
	 * Record the user's location
	 */
	private void requestLocation() 
	{
		if (context ==null) 
		{
			return;
		}
		// A refresh happens when there is no location yet, or when more than 15 * 60 * 1000 =
		// 900000 ms have passed since the last attempt.
		if (location	== null	|| System.currentTimeMillis() > lastLocationTime + 15 * 60 * 1000) 
		{
			synchronized (this) 
			{
				// The time is stored before the attempt, so even a failed attempt waits 15
				// minutes, unless location is still null, which retries on every call.
				lastLocationTime = System.currentTimeMillis();
				boolean locationEnabled = false;
				LocationManager manager = null;
				String provider = null;

				// The coarse, no-cost provider is tried first, and getBestProvider with true
				// considers only enabled providers.
				if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					locationEnabled = true;
					manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

					if (manager != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setCostAllowed(false);
						provider = manager.getBestProvider(criteria, true);
					}
				}
				// The fine-accuracy provider is tried only when the coarse search found no
				// provider.
				if ( provider == null && context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ) {
					locationEnabled = true;
					manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

					if (manager != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setCostAllowed(false);
						provider = manager.getBestProvider(criteria, true);
					}
				}
				
				if (!locationEnabled) {
					Log.d("AdEngine", "Cannot access user's location.  Permissions are not set.");
				}
				else if (provider == null)
				{
					Log.d("AdEngine", "No location providers are available.  Ads will not be geotargeted.");
				}
				else
				{
					LocationUpdateListener listener = new LocationUpdateListener(this, manager);
					// Updates are delivered on the main looper, with no minimum time or distance
					// between them.
					manager.requestLocationUpdates(provider, 0, 0, listener, context.getMainLooper());
					if (location == null) 
					{
						try 
						{
							// The last known fix seeds the fields right away, so this request can
							// already carry coordinates; a null fix leaves them unchanged.
							location = manager.getLastKnownLocation(provider);
							updateLocation();
						} 
						catch (Exception e) 
						{
							Log.i("AdEngine", "requestLocation location  error.");
						}
					}
				}
			}
		}
	}
	
	/**
	 * 获取本手机分辨率类型
	 * @return 宽度240为1，320为2，480为3，其他为0
	 */
	private int getSizeType()
	{
		// Only exact widths map to a class, so a 360-pixel-wide screen gives 0.
		int width = AdManager.getScreenWidth(context);
		int size = 0;
		if(width == 240){
			size = 1;
		}else if (width == 320) {
			size = 2;
		}else if (width == 480) {
			size = 3;
		}
		return size;
	}

	/**
	 * 用当前Location更新经纬度
	 */
	final void updateLocation() {
		// A null location leaves the previous coordinates, which start as 0.0.
		if (location != null) {
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
		}
	}

	/**
	 * 发送 actionId 为 3 的请求
	 */
	protected JSONObject reportClick(AdData ad) 
	{
		// Clicks use action 3 and go through fetchJsonObjectViaClient; the ad's bidId must not be
		// null.
		setActionId(3);
		setBidId(ad.getBidId().longValue());
		setDeviceId(AdManager.getDeviceId(context));
		setAndroidId(AdManager.getAndroidId(context));
		// The same client version constant is set by every request method.
		setVersion("A3.1.0");
		setModel(Build.MODEL); 												// 手机型号 android.os.Build.MODEL
		setOsVersion(Build.VERSION.RELEASE); 								// 系统版本 android.os.Build.VERSION.RELEASE
		setSize(getSizeType());
		boolean canGet = buildRequestParams(RequestType.Default, ad);
		JSONObject json = null;
		if (canGet) {
			json = fetchJsonObjectViaClient();
		}
		return json;
	}

	/**
	 * 发送 actionId 为 1 的请求，并把结果交给监听器
	 */
	protected void fetchConfig() {
		// bidId is not set here, so the value from the previous request, or 0 at first, is sent.
		setActionId(1);
		setDeviceId(AdManager.getDeviceId(context));
		setAndroidId(AdManager.getAndroidId(context));
		setVersion("A3.1.0");
		setModel(Build.MODEL); 												// 手机型号 android.os.Build.MODEL
		setOsVersion(Build.VERSION.RELEASE); 								// 系统版本 android.os.Build.VERSION.RELEASE
		setSize(getSizeType());
		boolean canGet = buildRequestParams(RequestType.Default, null);
		JSONObject json = null;
		if (canGet) {
			json = fetchJsonObject();
		}
		// The listener is called even with null, for a missing key or a failed request; without a
		// listener the result is dropped.
		if (listener != null) {
			listener.onConfigReceived(json);
		}
	}

	/**
	 * Updates latitude.
	 */
	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Updates actionId.
	 */
	void setActionId(int actionId) {
		this.actionId = actionId;
	}

	/**
	 * Updates bidId.
	 */
	void setBidId(long bidId) {
		this.bidId = bidId;
	}

	/**
	 * Must be set before fetchConfig runs, or that result is lost.
	 */
	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}

	/**
	 * Updates deviceId.
	 */
	void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 发送 actionId 为 5 的请求
	 */
	protected JSONObject reportView(AdData ad) 
	{
		// Views use action 5 and follow the same steps as reportClick.
		setActionId(5);
		setBidId(ad.getBidId().longValue());
		setDeviceId(AdManager.getDeviceId(context));
		setAndroidId(AdManager.getAndroidId(context));
		setVersion("A3.1.0");
		setModel(Build.MODEL); 												// 手机型号 android.os.Build.MODEL
		setOsVersion(Build.VERSION.RELEASE); 								// 系统版本 android.os.Build.VERSION.RELEASE
		setSize(getSizeType());
		boolean canGet = buildRequestParams(RequestType.Default, ad);
		JSONObject json = null;
		if (canGet) {
			json = fetchJsonObjectViaClient();
		}
		return json;
	}
	
	/**
	 * Updates longitude.
	 */
	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSize(int size) {
		this.size = size;
	}
	/**
	 * Updates androidId.
	 */
	void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * Performs a request for ads.
	 */
	protected AdData[] fetchAds() {
		AdData[] ads = null;
		// The location is refreshed first, so the latitude and longitude fields are current when
		// the parameters are built.
		requestLocation();
		setActionId(2);
		setDeviceId(AdManager.getDeviceId(context));
		setAndroidId(AdManager.getAndroidId(context));
		setVersion("A3.1.0");
		setModel(Build.MODEL); 												// 手机型号 android.os.Build.MODEL
		setOsVersion(Build.VERSION.RELEASE); 								// 系统版本 android.os.Build.VERSION.RELEASE
		setSize(getSizeType());
		boolean canGet = buildRequestParams(RequestType.Default, null);
		JSONArray jsonArray = null;
		if (canGet) {
			jsonArray = fetchJsonArray();
		}
		Log.i("AdEngine", "返回来的json:" + jsonArray);
		if (jsonArray != null)
		{
			int num = jsonArray.length();
			// The result has one slot per server element; a non-object element becomes null, which
			// makes parseAd's first lookup throw inside its try, so that slot holds an AdData with
			// nothing set.
			ads = new AdData[num]; // 图片、文本合集
			for (int i = 0; i < num; i++) 
			{
				// 取得JSON数组中的每一个元素
				JSONObject adJson = jsonArray.optJSONObject(i);
				ads[i] = parseAd(adJson);
			}
		}
		// Null means no key or a failed request, which is different from an empty array when the
		// server returns no ads.
		return ads;
	}
	
	public int getSize() {
			return size;
	}

	/**
	 * 发送 actionId 为 4 的请求，使用广告对话框的key
	 */
	protected JSONObject reportPpcall(AdData ad) 
	{
		// Action 4 is the only request built with RequestType.Ppcall, so it sends the ad dialog's
		// key instead of the publisher key.
		setActionId(4);
		setBidId(ad.getBidId().longValue());
		setDeviceId(AdManager.getDeviceId(context));
		setAndroidId(AdManager.getAndroidId(context));
		setVersion("A3.1.0");
		setModel(Build.MODEL); 												// 手机型号 android.os.Build.MODEL
		setOsVersion(Build.VERSION.RELEASE); 								// 系统版本 android.os.Build.VERSION.RELEASE
		setSize(getSizeType());
		boolean canGet = buildRequestParams(RequestType.Ppcall, ad);
		JSONObject json = null;
		if (canGet) 
		{
			json = fetchJsonObjectViaClient();
		}
		return json;
	}

	/**
	 * Updates version.
	 */
	void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Updates model.
	 */
	void setModel(String model) {
		this.model = model;
	}

	/**
	 * Updates osVersion.
	 */
	void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
