/*
 * Runs in the background to keep the ad queue topped up and reports the outcome to a Handler. When
 * the queue holds fewer than three items, a run posts an ad request and parses the returned head.
 * It then loads the ad body from the file cache, or downloads and caches it, and parses and
 * enqueues the bodies. Results go out as message what 200 on success and 300 on failure, or as 400
 * carrying the server's text in obj when the head has error id -2. The static params, context and
 * handler must be set before start, and the static adHead carries the parsed head from
 * requestAdFromServer back to run.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public final class AdLoaderThread extends Thread
{
	public static AdParams			params			= null;
	public static Context			context			= null;
	public static Handler			handler			= null;
	private static final int		REQUEST_SUCCESS	= 200;
	private static final int		REQUEST_FAIL	= 300;
	private static final int		ERROR_MESSAGE		= 400;

	/**
	 * True only while run executes; the finally block clears it even after an early return or an
	 * exception.
	 */
	public static boolean			running			= false;
	private static String			LOG_TAG			= "requestfreshad";

	private final int				maxQueueSize	= 100;

	private static void sendMessage(Message msg)
	{
		AdSdkUtils.logInfo(LOG_TAG, "sendMessage(int what) -- the what is:" + msg.what);
		handler.sendMessage(msg);
	}

	@Override
	public final void run()
	{
		running = true;
		AdSdkUtils.logInfo(LOG_TAG, "run() aqueue.length" + AdQueue.getLength());
		try
		{
			// The cache lives in the files dir, where AdSdkUtils writes its files.
			if (AdConfig.adDir == null)
			{
				// Only the first run sets the cache directory and loads the file index; later runs
				// skip both.
				AdConfig.adDir = context.getFilesDir().getAbsolutePath();
				AdFileCache.loadFiles();
			}
			// With three or more items already queued, no request is made and success is reported
			// at once.
			if (AdQueue.getLength() < 3)
			{
				AdSdkUtils.logInfo(LOG_TAG, "run() -- aqueue.getLength() < aqueue.LENGTH");
				String requestBody = requestAdFromServer();
				// 错误消息已发送，不再发送失败消息
				if (requestBody == null)
				{
					// A null result means a what-400 message has already gone out, so no failure
					// message follows.
					return;
				}
				// 判断广告赋值和广告本身是否有效
				if (!requestBody.trim().equals(""))
				{
					AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- " + " adBodyStr is not null !");
					// Non-empty text only comes back after a valid head was stored in adHead, so
					// adHead is non-null here.
					AdHead aHead = adHead;
					// Saved so that postAdRequest sends it back with the next request.
					AdSdkUtils.setSetting(context, "lastposition", String.valueOf(aHead.getPosition()));

					// A "def" ad is enqueued only when the queue is empty; otherwise success is
					// reported and its bodies are not parsed.
					if (aHead.getType().equalsIgnoreCase("def") && AdQueue.getLength() > 0)
					{
						sendMessage(handler.obtainMessage(REQUEST_SUCCESS));
						AdSdkUtils.notifyAcceptAd(aHead.getAdId());
					}
					else
					{
						List<AdBody> aBodies = AdParser.parseBodies(requestBody);
						if (aBodies != null)
						{
							AdQueue.enqueue(new QueueItem(aHead, aBodies));
							AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- " + " Enqueue..." + String.valueOf(aHead.getAdId()) + ".." + String.valueOf(AdQueue.getLength()));
							sendMessage(handler.obtainMessage(REQUEST_SUCCESS));
							AdSdkUtils.notifyAcceptAd(aHead.getAdId());

						}
						else
						{
							AdSdkUtils.logDebug(LOG_TAG, "requestAdFromServer() -- " + " the request is failed!!");
							sendMessage(handler.obtainMessage(REQUEST_FAIL));
						}
					}
				}
				else
				{
					AdSdkUtils.logDebug(LOG_TAG, "requestAdFromServer() -- " + " the adBodyStr is null ! the request is failed");
					// 发送失败消息
					sendMessage(handler.obtainMessage(REQUEST_FAIL));
				}
			}
			else
			{
				AdSdkUtils.logInfo(LOG_TAG, "run() -- this will send success message");
				sendMessage(handler.obtainMessage(REQUEST_SUCCESS));
			}
		} catch (Exception e)
		{
			sendMessage(handler.obtainMessage(REQUEST_FAIL));
		} finally
		{
			running = false;
		}
	}

	private static AdHead adHead;

	/**
	 * 请求广告内容；服务端返回错误消息时返回null
	 */
	private static String requestAdFromServer()
	{

		AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- ");
		String adBodyStr = "";

		InputStream stream = requestHead();
		adHead = stream == null ? null : AdParser.parseHead(AdSdkUtils.streamToString(stream));

		// 广告信息错误代码
		if (adHead == null || adHead.getAdId() < 0)
		{
			// A negative ad id is an error code: -2 sends its message and returns null, while any
			// other negative id clears the head and yields an empty string.
			if (adHead != null)
			{
				AdSdkUtils.logWarn(LOG_TAG, "requestAdFromServer() -- " + "adHead.getAdId():" + adHead.getAdId());
				AdSdkUtils.notifyAcceptAd(adHead.getAdId());

				if (adHead.getAdId() == -2)
				{
					Message msg = new Message();
					msg.what = AdLoaderThread.ERROR_MESSAGE;
					msg.obj = adHead.getMessage();
					sendMessage(msg);
					return null;
				}
			}
			adHead = null;
		}

		if (adHead != null)
		{
			adHead.setCacheKey(AdSdkUtils.getFileName(adHead.getUrl()));
			adHead.setCustomData("");
			File file = AdFileCache.findFileByName(adHead.getCacheKey());
			// A cache hit reads the stored text and sets the file's modification time to now; a
			// miss downloads the body, saves it under the cache key plus ".ad" and records it in
			// AdFileCache.
			if (file != null)
			{
				adBodyStr = AdSdkUtils.readFile(context, file.getName());
				file.setLastModified(System.currentTimeMillis());
				AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- " + " ad from log file..." + adHead.getAdId());
			}
			else
			{
				InputStream is = AdHttpClient.get(adHead.getUrl().trim());
				if (is != null)
				{
					adBodyStr = AdSdkUtils.streamToString(is);

					adHead.markDownloaded();
					String fileName = adHead.getCacheKey() + ".ad";
					AdFileCache.addFile(fileName);
					AdSdkUtils.writeFile(context, fileName, adBodyStr);

					AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- " + " ad from server..." + adHead.getAdId());
				}
				else
				{
					// A failed download leaves adBodyStr empty, which run reports as REQUEST_FAIL.
					AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- " + " requestBody...null");
				}
			}

		}

		return adBodyStr;
	}

	private static InputStream requestHead()
	{
		AdSdkUtils.logInfo(LOG_TAG, "requestAdFromServer() -- " + "requestHead...");
		InputStream inputStream = postAdRequest();
		if (inputStream == null)
		{
			AdSdkUtils.logDebug(LOG_TAG, "requestAdFromServer() -- " + "Enqueue requestHead...null");
			return null;
		}
		AdSdkUtils.logDebug(LOG_TAG, "requestAdFromServer() -- " + "Enqueue requestHead success !!");
		return inputStream;
	}

	/**
	 * 根据广告参数请求广告头
	 */
	private static InputStream postAdRequest()
	{
		AdSdkUtils.logInfo(LOG_TAG, "postAdRequest()");
		// device holds the network type, latitude and longitude at indices 0, 1 and 2.
		double device[] = params.getDeviceInfo();

		AdRequest request = new AdRequest();

		request.setAppId(AdConfig.appId);
		request.setPublisherKey(AdConfig.publisherKey);
		request.setAdSlot(AdConfig.appType);

		request.setDefaults();

		request.setChannel(AdConfig.channelId);
		request.setVersion(AdConfig.clientVersion);
		request.setOs(AdConfig.osType);
		request.setModel(AdConfig.deviceModel);

		request.setNetworkType((byte) device[0]);

		request.setLatitude(device[1]);
		request.setLongitude(device[2]);

		String position_str = AdSdkUtils.getSetting(context, "lastposition");
		// If the stored position is not an integer string, parseInt throws and run's catch sends
		// REQUEST_FAIL.
		int position_int = Integer.parseInt(position_str);
		request.setPosition(position_int);

		return AdHttpClient.postForm(AdConfig.getAdServer(), AdSdkUtils.buildPostHeadParams(request));
	}

}
