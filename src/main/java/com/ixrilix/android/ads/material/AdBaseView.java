/*
 * Holds the state that ad views share. Each field of the last ad-server response is kept in its
 * own StringBuffer, alongside flags for the view's life cycle, third-party tracking queues, and a
 * Handler that routes messages to this object's handleMessage. start reads an optional debug file,
 * records IMEI, line number and model, creates the logger, and launches a ReceiveTask and a
 * TrackTask; stop cancels both. Subclasses build request URLs with buildAdUrl or
 * buildAdUrlFromTemplate and pass the response stream to readAdServerInfo. They can also keep the
 * FC value with saveFcParams and readFcParams, and override the empty callbacks.
 */
package com.ixrilix.android.ads.material;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.ixrilix.android.ads.AdHead;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.FileConstants;
import com.ixrilix.android.ads.Gender;
import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.ClickTrackState;
import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 广告View基类.
 *
 */
public abstract class AdBaseView implements Handler.Callback {
	/**
	 * 广告类型.
	 */
	protected AdModel adType;

	/**
	 * 广告标题.
	 */
	protected StringBuffer adTitle;

	/**
	 * 广告格式.
	 */
	protected StringBuffer adFormat;

	/**
	 * 行为监测地址.
	 */
	protected StringBuffer actionTrackUrl;

	/**
	 * 曝光反馈地址.
	 */
	protected StringBuffer impressionUrl;

	/**
	 * 广告点击地址.
	 */
	protected StringBuffer clickUrl;

	/**
	 * 第三方点击监测地址.
	 */
	protected StringBuffer thirdClkTrackUrl;

	/**
	 * Number the call button dials.
	 */
	protected StringBuffer callNumber;

	/**
	 * Ad fc string.
	 */
	protected StringBuffer fcValue;
	
	/**
	 * 刷新间隔(秒).
	 */
	protected StringBuffer refreshInterval;

	/**
	 * 广告点击目标.
	 */
	protected StringBuffer clickTarget;

	/**
	 * 手机型号.
	 */
	protected StringBuffer model;

	
	/**
	 * 手机号码.
	 */
	protected StringBuffer phoneNumber;

	/**
	 * 广告位 ID.
	 */
	protected StringBuffer adspaceId;
	
	/**
	 * Filled by AdHead.fill like the other response fields, but clearBuffers does not reset it.
	 */
	protected StringBuffer phone;

	/**
	 * 广告图片.
	 */
	protected StringBuffer picUrl;

	
	/**
	 * 广告图片地址.
	 */
	protected StringBuffer imgAddr;
	
	/**
	 * 文字广告内容.
	 */
	protected StringBuffer adText;

	/**
	 * Filled by AdHead.fill together with the button area fields below, and reset by clearBuffers.
	 */
	protected StringBuffer btnAction;

	/**
	 * 按钮区域左边(图片宽度的百分比).
	 */
	protected StringBuffer btnLeft;

	/**
	 * 按钮区域上边(图片高度的百分比).
	 */
	protected StringBuffer btnTop;

	/**
	 * 按钮区域宽度(图片宽度的百分比).
	 */
	protected StringBuffer btnWidth;

	/**
	 * 按钮区域高度(图片高度的百分比).
	 */
	protected StringBuffer btnHeight;

	/**
	 * 广告开始时间.
	 */
	protected StringBuffer startTime;

	/**
	 * 第三方按钮点击监测地址.
	 */
	protected StringBuffer thirdBtnClkTrackUrl;

	/**
	 * smsNumber and smsText are filled by AdHead.fill and reset by clearBuffers.
	 */
	protected StringBuffer smsNumber;

	protected StringBuffer smsText;

	/**
	 * 全屏广告图片地址.
	 */
	protected StringBuffer fullScreenImgAddr;

	/**
	 * Filled by AdHead.fill and reset by clearBuffers before each parse.
	 */
	protected StringBuffer closeUrl;

	/**
	 * 角标广告链接地址.
	 */
	protected StringBuffer cornerUrl;

	/**
	 * Filled by AdHead.fill and reset by clearBuffers before each parse.
	 */
	protected StringBuffer extraData;

	/**
	 * 视频地址.
	 */
	protected StringBuffer videoAddr;

	/**
	 * 着陆页 URL.
	 */
	protected StringBuffer landingUrl;

	/**
	 * Deep Link.
	 */
	protected StringBuffer deeplink;

	/**
	 * Package name.
	 */
	protected StringBuffer packageName;

	/**
	 * AdController is started.
	 */
	protected boolean isStarted;

	/**
	 * AdController is stopped.
	 */
	protected boolean isStopped;

	/**
	 * 客户端环境 IMEI.
	 */
	protected StringBuffer imei;

	/**
	 * 标识广告已展示.
	 */
	protected boolean adDisplayed;

	/**
	 * 标识用户已接收过.
	 */
	protected boolean adReceived;

	/**
	 * The three tracking queues are emptied by clearBuffers on every readAdServerInfo call; no
	 * method of this class adds to them.
	 */
	protected LinkedList thirdClkQueue;

	protected LinkedList thirdImpQueue;

	protected LinkedList thirdBtnClkQueue;

	/**
	 * 请求广告的上下文环境.
	 */
	protected Context context;

	/**
	 * 执行接收广告线程.
	 */
	protected ReceiveTask receiveThread;

	/**
	 * Send thread.
	 */
	protected TrackTask sendThread;

	/**
	 * 记录日志和输出日志.
	 */
	protected AdLogger logger;

	/**
	 * Message handler.
	 */
	protected Handler messageHandler;

	/**
	 * 广告状态.
	 */
	protected AdState adState = AdState.EReceiveAd;

	/**
	 * 点击监测状态.
	 */
	protected ClickTrackState clickTrackState = ClickTrackState.EIdle;

	/**
	 * Ad listener.
	 */
	protected static AdListener adListener = null;

	/**
	 * Http helper.
	 */
	protected HttpHelper httpHelper = null;

	/**
	 * Finish listener.
	 */
	protected FinishListener finishListener;

	/**
	 * Every buffer starts empty and the type is EAdNONE. logger stays null until start creates it,
	 * so readAdServerInfo, the FC file methods and the URL builders must not run before start. The
	 * Handler binds to the Looper of the thread that constructs the view.
	 */
	public AdBaseView(Context context) {
		adType = AdModel.EAdNONE;
		adTitle = new StringBuffer();
		adFormat = new StringBuffer();
		clickUrl = new StringBuffer();
		actionTrackUrl = new StringBuffer();
		impressionUrl = new StringBuffer();
		thirdClkTrackUrl = new StringBuffer();
		fcValue = new StringBuffer();
		refreshInterval = new StringBuffer();
		clickTarget = new StringBuffer();
		phone = new StringBuffer();
		picUrl = new StringBuffer();
		imgAddr = new StringBuffer();
		adText = new StringBuffer();
		btnAction = new StringBuffer();
		btnLeft = new StringBuffer();
		btnTop = new StringBuffer();
		btnWidth = new StringBuffer();
		btnHeight = new StringBuffer();
		startTime = new StringBuffer();
		thirdBtnClkTrackUrl = new StringBuffer();
		smsNumber = new StringBuffer();
		smsText = new StringBuffer();
		callNumber = new StringBuffer();
		fullScreenImgAddr = new StringBuffer();
		closeUrl = new StringBuffer();
		cornerUrl = new StringBuffer();
		extraData = new StringBuffer();
		videoAddr = new StringBuffer();
		landingUrl = new StringBuffer();
		deeplink = new StringBuffer();
		packageName = new StringBuffer();

		this.isStarted = false;
		this.isStopped = false;

		imei = new StringBuffer();
		model = new StringBuffer();
		phoneNumber = new StringBuffer();
		adspaceId = new StringBuffer();
		this.adDisplayed = false;
		this.adReceived = false;

		thirdClkQueue = new LinkedList();
		thirdImpQueue = new LinkedList();
		thirdBtnClkQueue = new LinkedList();
		
		clickTrackState = ClickTrackState.EIdle;
		
		httpHelper = null;

		this.context = context;
		httpHelper = new HttpHelper(context);
		messageHandler = new Handler(this);
	}

	/**
	 * 设置广告监听器.
	 * 
	 * @param listener
	 *            广告监听器对象
	 */
	public static void setAdListener(AdListener listener) {
		// Static, so one listener is shared by every AdBaseView instance, and a later call
		// replaces the earlier one.
		adListener = listener;
	}

	/**
	 * 获取广告监听器对象.
	 * 
	 * @return 广告监听器对象
	 */
	public static AdListener getAdListener() {
		return adListener;
	}

	/**
	 * 生成消息并发送到 Handler.
	 * 
	 * @param messageId
	 *            消息的 what 值
	 * @param msgObj
	 *            消息携带的对象
	 */
	public final void sendMessage(int messageId, Object msgObj) {
		// The message is queued on messageHandler and handled later on that handler's thread
		// through handleMessage. This lets worker code such as BitmapLoader report results to the
		// view.
		Message myMessage = new Message();
		myMessage.what = messageId;
		myMessage.obj = msgObj;
		messageHandler.sendMessage(myMessage);
	}

	/**
	 * 子类可覆盖的回调.
	 */
	public void onButtonClick(View adView) {
		return;
	}

	/**
	 * 子类可覆盖的回调.
	 */
	public void onClickTrack(TrackTask task) {
		return;
	}

	/**
	 * 子类可覆盖的回调.
	 */
	public void onReceiveAd(ReceiveTask task) {
	}

	/**
	 * 设置点击监测状态.
	 * 
	 * @param clickTrackState
	 *            指定的状态
	 */
	protected final void setClickTrackState(ClickTrackState clickTrackState) {
		this.clickTrackState = clickTrackState;
	}

	/**
	 * 设置广告状态.
	 * 
	 * @param adState
	 *            指定的状态
	 */
	protected final void setAdState(AdState adState) {
		this.adState = adState;
	}

	/**
	 * 读取从广告服务器返回的数据.
	 * 
	 * @param httpStream
	 *            来自 HTTP 响应的流
	 * @exception IOException
	 *                输入/输出错误
	 * @exception XmlPullParserException
	 *                XML解析异常
	 */
	protected final void readAdServerInfo(InputStream httpStream)
			throws IOException, XmlPullParserException {

		logger.debug("++ readAdserverInfo");

		AdHead head = new AdHead();
		head.setLogger(logger);
		head.parse(httpStream);

		// The buffers are reset before fill so that fill starts from empty ones. clickTarget and
		// phone are passed to fill but are not reset here.
		clearBuffers();
		head.fill(adTitle, adFormat, clickUrl, actionTrackUrl, impressionUrl,
				thirdClkTrackUrl, fcValue, refreshInterval, clickTarget, phone, picUrl,
				imgAddr, adText, btnAction, btnLeft, btnTop, btnWidth, 
				btnHeight, startTime, thirdBtnClkTrackUrl, smsNumber, smsText, callNumber,
				fullScreenImgAddr, closeUrl, cornerUrl, extraData, videoAddr,
				landingUrl, deeplink, packageName);

		// The format match ignores case, so JPG or Jpg both give EAdJPG. Any other value,
		// including an empty format, gives EAdNONE.
		if (adFormat.toString().compareToIgnoreCase("txt") == 0) {
			adType = AdModel.EAdTXT;
		
		} else if (adFormat.toString().compareToIgnoreCase("jpg") == 0) {
			adType = AdModel.EAdJPG;
			
		} else if (adFormat.toString().compareToIgnoreCase("png") == 0) {
			adType = AdModel.EAdPNG;
		
		} else if (adFormat.toString().compareToIgnoreCase("gif") == 0) {
			adType = AdModel.EAdGIF;
			
		} else if (adFormat.toString().compareToIgnoreCase("html5") == 0) {
			adType = AdModel.EAdHTML5;
			
		} else if (adFormat.toString().compareToIgnoreCase("ihtml5") == 0) {
			adType = AdModel.EAdIHTML5;
			
		} else {
			adType = AdModel.EAdNONE;
		}

		// Hook for subclasses, called with this response's FC value once fill has run; the base
		// version does nothing.
		this.onFcReady(fcValue.toString());

		logger.debug(Utils.concatString(adFormat, " : "));
		logger.debug(Utils.concatString("ImpUrl:", impressionUrl.toString()));
		logger.debug(Utils.concatString("ClkUrl:", clickUrl.toString()));
		logger.debug(Utils.concatString("FC:", fcValue.toString()));
		logger.debug(Utils.concatString("FullScreenImgAddr:", fullScreenImgAddr.toString()));
		logger.debug(Utils.concatString("VideoAddr:", videoAddr.toString()));

		// The image address is logged only for image and HTML5 formats, not for text or none.
		if ((AdModel.EAdTXT != adType) && (AdModel.EAdNONE != adType)) {
			logger.debug(Utils.concatString("ImgAddr:", imgAddr.toString()));
		}

		logger.debug("-- readAdserverInfo");
	}

	/**
	 * 保存 FC 参数值.
	 * 
	 * @param fcValue
	 *            fcValue 值
	 * @param psFileName
	 *            文件名
	 */
	protected final void saveFcParams(String fcValue, String psFileName) {
		logger.debug(Utils.concatString("saveFcParams : ", fcValue));

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file in the app's private storage.
			// Failures are only logged, so the caller cannot tell whether the value was saved.
			fos = context.openFileOutput(psFileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos);

			osw.write(fcValue);
			osw.flush();

		} catch (Exception e) {
			logger.debug(Utils.concatString("Exceptions in saveFcParams, err = ",
					e.toString()));

		} finally {
			// The writer is closed before the underlying stream; a failure while closing is
			// ignored.
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * 读取广告数据后以 FC 参数调用,子类可覆盖.
	 * 
	 * @param fcParams
	 *            FC 参数
	 */
	protected void onFcReady(String fcParams) {
	}

	/**
	 * 初始化广告ID.
	 */
	protected void initAdspaceId() {
		// The buffer is cleared first so the id is replaced rather than appended. buildAdUrl and
		// start call this to pick up the current AdManager value.
		adspaceId.setLength(0);
		adspaceId.append(AdManager.getAdspaceId());
	}

	/**
	 * 子类可覆盖的回调.
	 */
	public void sendActionEvent(String actionCode) {
	}

	/**
	 * 获取 FC 参数值.
	 * 
	 * @return FC 参数值
	 */
	protected String getFcValue() {
		// The base version supplies no FC value, so the URL builders send an empty fc parameter
		// unless a subclass overrides this.
		return "";
	}

	/**
	 * 读取 FC 参数值.
	 * 
	 * @param psFileName
	 *            FC 参数文件名
	 * @return FC 参数值
	 */
	protected final String readFcParams(String psFileName) {
		String lsFcParam = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			// A missing file has length 0 and openFileInput then throws, so the result is null
			// rather than an empty string. Any other read failure also yields null.
			File f = context.getFileStreamPath(psFileName);
			char[] chs = new char[(int) f.length()];
			fis = context.openFileInput(psFileName);
			isr = new InputStreamReader(fis);

			isr.read(chs);
			lsFcParam = new String(chs);

		} catch (Exception e) {
			logger.debug(Utils.concatString(
					"Exceptions in getFcParams 1, err = ", e.toString()));

		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {
				logger.debug(Utils.concatString(
						"Exceptions in getFcParams 2, err = ", ioe.toString()));
			}
		}

		return lsFcParam;
	}

	/**
	 * 子类可覆盖的回调.
	 */
	public void onDisplayAd() {
		return;
	}

	/**
	 * 子类可覆盖的回调.
	 */
	public void onClick() {
		return;
	}

	/**
	 * 刷新并关闭日志.
	 */
	@Override
	protected void finalize() {
		// logger is non-null only after start, so a view that was never started skips this.
		if (logger != null)
		{
			logger.flush();
			logger.close();
		}
	}

	/**
	 * 获取日志对象.
	 * 
	 * @return 日志对象
	 */
	public final AdLogger getLogger() {
		return logger;
	}

	/**
	 * Clear buffers of this object.
	 */
	protected void clearBuffers() {
		adTitle.setLength(0);
		adFormat.setLength(0);
		imgAddr.setLength(0);
		clickUrl.setLength(0);
		actionTrackUrl.setLength(0);
		impressionUrl.setLength(0);
		thirdClkTrackUrl.setLength(0);
		fcValue.setLength(0);
		refreshInterval.setLength(0);
		adText.setLength(0);
		picUrl.setLength(0);
		thirdClkQueue.clear();
		thirdImpQueue.clear();
		thirdBtnClkQueue.clear();
		btnAction.setLength(0);
		btnLeft.setLength(0);
		btnTop.setLength(0);
		btnWidth.setLength(0);
		btnHeight.setLength(0);
		startTime.setLength(0);
		thirdBtnClkTrackUrl.setLength(0);
		smsNumber.setLength(0);
		smsText.setLength(0);
		callNumber.setLength(0);
		fullScreenImgAddr.setLength(0);
		closeUrl.setLength(0);
		cornerUrl.setLength(0);
		extraData.setLength(0);
		videoAddr.setLength(0);
		landingUrl.setLength(0);
		deeplink.setLength(0);
		packageName.setLength(0);
	}

	/**
	 * 构建URL设备信息(手机号码,手机型号,分辨率等).
	 * 
	 * @return 构建的设备信息字符串
	 */
	protected final String buildMaParams() {
		// Stays empty when encoding fails, and the request URL then carries no ma parameter at
		// all.
		String maValue = "";
		try {
			String lsAndroidVersion = Utils.concatString("Android ", Build.VERSION.RELEASE);
			// Each field is URL-encoded, joined with commas, and the whole list is encoded again.
			// For example, model Nexus One becomes Nexus+One and then Nexus%2BOne, and each comma
			// becomes %2C. Gender is 2 for EFemale and 1 for any other value.
			String lsMa = String.format("%s,%s,%s,%s,%s,%s,%s,%s",
					URLEncoder.encode("2.4.2", "utf-8"),
					URLEncoder.encode(lsAndroidVersion, "utf-8"),
					URLEncoder.encode(phoneNumber.toString(), "utf-8"),
					URLEncoder.encode(model.toString(), "utf-8"),
					URLEncoder.encode(AdManager.getResolution(), "utf-8"),
					(AdManager.getGender() == Gender.EFemale) ? "2" : "1",
					URLEncoder.encode(AdManager.getPostalCode(), "utf-8"),
					URLEncoder.encode(AdManager.getBirthday(), "utf-8"));
			maValue = Utils.concatString("&ma=", URLEncoder.encode(lsMa, "utf-8"));

		} catch (Exception e) {
			String errLog = Utils.concatString("Failed to getMaParams, err = ",
					e.toString());
			logger.debug(errLog);
			Log.e("IxriLixError", errLog);
		}
		return maValue;
	}

	/**
	 * 生成请求广告的 URL.
	 * 
	 * @return 请求的URL字符串
	 * @exception UnsupportedEncodingException
	 *                不支持 charset 参数指定的字符编码
	 */
	protected final String buildAdUrl() throws UnsupportedEncodingException {
		final String fc = getFcValue();
		String lsFc = fc;
		// An FC value containing a space is sent as empty, so a b gives fc=. A null value is not
		// replaced, and String.format writes it as null.
		if ((fc != null) && (-1 != fc.indexOf(" "))) {
			lsFc = "";
		}
		logger.debug(Utils.concatString("FC:", lsFc));

		initAdspaceId();
		// The arguments fill the template's ten placeholders in order. With the testurl template
		// set in start, these are sp, cb, fc, muid, an, ct, ua, bn, lon and lat, and the random
		// number goes into %d.
		String lsUrl = String
				.format(FileConstants.adUrl(),
						adspaceId,
						Utils.GetRandomNumber(),
						lsFc,
						URLEncoder.encode(imei.toString(), "utf-8"),
						URLEncoder.encode(AdManager.getAppName(),
								"utf-8"),
						URLEncoder.encode(AdManager.getContentTargeting(),
								"utf-8"),
						URLEncoder.encode(AdManager.getPhoneUA(),
								"utf-8"), URLEncoder.encode(Build.BRAND,
								"utf-8"), URLEncoder.encode(String
								.valueOf(AdManager.getLongitude()),
								"utf-8"), URLEncoder.encode(String
								.valueOf(AdManager.getLatitude()),
								"utf-8"));

		// The ma parameters are appended after the filled template, or nothing is appended when
		// buildMaParams failed.
		lsUrl = Utils.concatString(lsUrl, buildMaParams());
		return lsUrl;
	}

	/**
	 * 从模板生成 URL.
	 * 
	 * @return 构建的URL
	 * @exception UnsupportedEncodingException
	 *                不支持 charset 参数指定的字符编码
	 */
	protected final String buildAdUrlFromTemplate()
			throws UnsupportedEncodingException {
		String fc = getFcValue();
		String lsFc = fc;
		if ((fc != null) && (-1 != fc.indexOf(" "))) {
			lsFc = "";
		}
		logger.debug(Utils.concatString("FC:", lsFc));

		initAdspaceId();
		// Same as buildAdUrl, except that the IMEI goes into the template without URL encoding.
		String lsUrl = String.format(FileConstants.adUrl(), // template
				adspaceId, Utils.GetRandomNumber(), lsFc, imei.toString(),
				URLEncoder.encode(AdManager.getAppName(), "utf-8"),
				URLEncoder.encode(AdManager.getContentTargeting(), "utf-8"),
				URLEncoder.encode(AdManager.getPhoneUA(), "utf-8"), 
				URLEncoder.encode(Build.BRAND, "utf-8"),
				URLEncoder.encode(String.valueOf(AdManager.getLongitude()), "utf-8"), 
				URLEncoder.encode(String.valueOf(AdManager.getLatitude()),"utf-8"));

		lsUrl = Utils.concatString(lsUrl, buildMaParams());
		return lsUrl;
	}

	/**
	 * Start to get AD.
	 */
	public final void start() {
		// A repeated start while running only resets adState to EReceiveAd. It creates no new
		// threads or logger and does not reread the debug file.
		if (isStarted) {
			adState = AdState.EReceiveAd;
			return;
		}

		isStopped = false;
		adDisplayed = false;
		adReceived = false;

		// When the debug file exists, debug and log modes are turned on and its lines override the
		// request template and the ad space ids.
		File debugFile = new File(FileConstants.debugFile);
		if (debugFile.exists()) {
			AdManager.setDebugMode(true);
			AdManager.setLogMode(true);
			FileInputStream fis = null;
			InputStreamReader isr = null;
			try {
				fis = new FileInputStream(debugFile);
				isr = new InputStreamReader(fis);
				char[] chs = new char[(int) debugFile.length()];
				isr.read(chs);
				String lsFileContent = new String(chs);
				// Remove carriage returns.
				lsFileContent = lsFileContent.replace("\r", "");

				// Carriage returns are removed first, so files with CRLF endings split into the
				// same lines as LF files.
				String lsContentLines[] = lsFileContent.split("\n");

				for (int i = 0; i < lsContentLines.length; ++i) {
					String lsLine = lsContentLines[i];

					// Each line is split at its first colon into name and value, and the value is
					// trimmed before use. For example, bannerAdSpaceId: 123 sets the banner id to
					// 123. Lines without a colon, and unknown names, are ignored.
					int liPos = lsLine.indexOf(':');
					if (liPos >= 0 && liPos < lsLine.length()) {
						String lsName = lsLine.substring(0, liPos);
						String lsValue = lsLine.substring(liPos + 1);

						if (lsName.equals("testurl")) {
							// The trimmed testurl value becomes the host part of a template whose
							// ten placeholders buildAdUrl fills.
							FileConstants.adUrlTemplate = Utils.concatString(lsValue
									.trim(), "/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0&lon=%s&lat=%s");
						}

						else if (lsName.equals("bannerAdSpaceId")) {
							AdManager.setAdspaceId(lsValue.trim());
						}

						else if (lsName.equals("shrinkFSAdSpaceId")) {
							AdManager.setShrinkFSAdspaceId(lsValue.trim());
						}

						else if (lsName.equals("videoPreAdSpaceId")) {
							AdManager.setVideoAdspaceId(lsValue.trim());
						}

						else if (lsName.equals("fullScreenAdSpaceId")) {
							AdManager.setFullScreenAdspaceId(lsValue.trim());
						}
					}
				}

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				// Read errors are swallowed and lines applied before the error stay in effect;
				// both readers are closed either way.
				Utils.closeStream(isr);
				Utils.closeStream(fis);
			}
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The IMEI and line number replace the stored values only when non-null, so a null result
		// keeps whatever the buffers already held.
		String lsIMEI = Utils.getIMEI(context);
		String lsTelePhoneNum = telephonyManager.getLine1Number();
		
		if (lsIMEI != null) {
			imei.setLength(0);
			imei.append(lsIMEI);
		}
		if (lsTelePhoneNum != null) {
			phoneNumber.setLength(0);
			phoneNumber.append(lsTelePhoneNum);
		}

		initAdspaceId();
		model.setLength(0);
		model.append(Build.MODEL);

		// A new logger is made on each fresh start and handed to httpHelper. The file names
		// include the ad space id, so id 123 gives IxriLix_123.txt and IxriLixOutput_123.txt.
		logger = new AdLogger();
		logger.setLogFileName(Utils.concatString("IxriLix_", adspaceId, ".txt"));
		logger.setOutputFileName(Utils.concatString("IxriLixOutput_", adspaceId, ".txt"));

		this.httpHelper.setLogger(this.logger);

		adState = AdState.EReceiveAd;
		// Both tasks get this view as owner, and isStarted is set only after both have been
		// started.
		receiveThread = new ReceiveTask(this);
		receiveThread.start();

		sendThread = new TrackTask(this);
		sendThread.start();

		isStarted = true;
	}

	/**
	 * Stop getting ad.
	 */
	public final void stop() {
		// The flags are reset first, so a later start runs the full setup again.
		isStopped = true;
		isStarted = false;
		adDisplayed = false;
		adReceived = false;

		try {
			if (receiveThread != null) {
				// Only a live thread is cancelled, by setting its cancelled flag, and stop does
				// not wait for it to end. A thread that has already finished keeps its reference.
				if (receiveThread.isAlive()) {
					receiveThread.cancelled = true;
					receiveThread = null;
				}
			}

			if (sendThread != null) {
				if (sendThread.isAlive()) {
					sendThread.cancelled = true;
					sendThread = null;
				}
			}

			// The logger is flushed and closed but not cleared, so getLogger still returns it
			// after stop.
			if (logger != null) {
				logger.flush();
				logger.close();
			}
		} catch (Exception e) {
		}
	}
}
