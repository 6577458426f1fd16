package com.ixrilix.android.ads.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.AdState;
import com.ixrilix.android.ads.AsyncTaskRunner;
import com.ixrilix.android.ads.ClickTrackState;
import com.ixrilix.android.ads.FileConstants;
import com.ixrilix.android.ads.GifMaterial;
import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

public final class BannerAdController extends AdBaseView {
    private long lastTime;
    private LinkedList adViews;
    private HashMap localImgPaths;
    private int adWidth;
    private int adHeight;
    private boolean adEnabled;
    private boolean adsHidden;

    public BannerAdController(Context paramContext) {
        super(paramContext);
        this.lastTime = 0L;
        this.adViews = new LinkedList();
        this.localImgPaths = new HashMap();
        this.adWidth = 0;
        this.adHeight = 0;
        this.adEnabled = true;
        this.adsHidden = false;
    }

    private void setAdSize(int paramInt1, int paramInt2) {
        this.adWidth = paramInt1;
        this.adHeight = paramInt2;
    }

    private InputStream downloadBannerImg(String paramString) {
        InputStream localInputStream = null;
        boolean downloaded = false;
        try {
            logger.debug(Utils.concatString("++ start to download Banner Img file", paramString));
            File localFile1 = new File(FileConstants.IMG_CACHE_DIR);
            if (!localFile1.exists())
                localFile1.mkdirs();
            localInputStream = HttpHelper.openStream(paramString);
            if (localFile1.exists()) {
                File localFile2 = new File(localFile1, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "bnImg.tmp"));
                if (localFile2.exists())
                    localFile2.delete();
                FileOutputStream localFileOutputStream = null;
                try {
                    localFileOutputStream = new FileOutputStream(localFile2);
                    byte[] arrayOfByte = new byte[16384];
                    while (true) {
                        int i = localInputStream.read(arrayOfByte);
                        if (i <= 0)
                            break;
                        localFileOutputStream.write(arrayOfByte, 0, i);
                        downloaded = true;
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                    if (localFile2.exists())
                        localFile2.delete();
                    throw localException2;
                } finally {
                    if (downloaded)
                        HttpHelper.closeStream(localInputStream);
                    Utils.closeStream(localFileOutputStream);
                }
                this.localImgPaths.put(paramString, localFile2.getAbsolutePath());
                saveLocalBannerImgList();
                HttpHelper.closeStream(localInputStream);
                localInputStream = new FileInputStream(localFile2.getAbsolutePath());
                // the cached copy is returned, so no fresh remote stream is needed
                downloaded = false;
            }
        } catch (Exception localException1) {
            String str = Utils.concatString("Failed to download Banner Img file, err = ", localException1.toString());
            logger.debug(str);
            Log.e("IxriLixError", str);
        } finally {
            // open a fresh remote stream when the first one was consumed or never opened
            if (downloaded || localInputStream == null)
                localInputStream = HttpHelper.openStream(paramString);
        }
        return localInputStream;
    }

    private void fetchImgMaterial() {
        logger.debug("++ onGetImgMaterial");
        setAdState(AdState.EIdle);
        InputStream localInputStream = null;
        try {
            String str = this.imgAddr.toString();
            Bitmap localBitmap;
            if ((AdModel.EAdNONE != this.adType) && (AdModel.EAdTXT != this.adType)) {
                if (!this.localImgPaths.containsKey(str)) {
                    localInputStream = downloadBannerImg(str);
                    logger.debug("++ load remote banner img");
                } else {
                    localInputStream = new FileInputStream((String) this.localImgPaths.get(str));
                    logger.debug("++ load local banner img");
                }
            } else {
                localInputStream = null;
            }

            if (AdModel.EAdJPG == this.adType) {
                if ((localBitmap = Utils.convertStreamToBitmap(localInputStream)) != null) {
                    setAdSize(localBitmap.getWidth(), localBitmap.getHeight());
                    sendMessage(1, localBitmap);
                } else {
                    sendMessage(2, "JPG AdMaterial is null");
                }
            } else if (AdModel.EAdPNG == this.adType) {
                if ((localBitmap = Utils.convertStreamToBitmap(localInputStream)) != null) {
                    setAdSize(localBitmap.getWidth(), localBitmap.getHeight());
                    sendMessage(1, localBitmap);
                } else {
                    sendMessage(2, "PNG AdMaterial is null");
                }
            } else if (AdModel.EAdGIF == this.adType) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int j = localInputStream.read();
                    if (j == -1)
                        break;
                    byteArrayOutputStream.write(j);
                }
                byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
                GifMaterial gifMaterial;
                if (arrayOfByte != null) {
                    gifMaterial = GifMaterial.decode(arrayOfByte);
                    setAdSize(gifMaterial.getWidth(), gifMaterial.getHeight());
                    sendMessage(1, gifMaterial);
                }
                byteArrayOutputStream.close();
            }
        } catch (Exception localException) {
            String str = localException.toString();

            str = Utils.concatString("Failed to get ad material, err = ", str);
            if (str.contains("Null")) {
                str = Utils.concatString(str, 1);
            }
            sendMessage(2, str);
            logger.debug(str);
            Log.e("IxriLixError", str);
        } finally {
            HttpHelper.closeStream(localInputStream);
            logger.debug(Utils.concatString("-- onGetImgMaterial, AdModel = ", this.adType));
        }

    }

    private void deleteUnusedImgs() {
        File localFile1 = null;
        File localFile2 = new File(FileConstants.IMG_CACHE_DIR);
        if (localFile2.exists()) {
            File[] arrayOfFile = localFile2.listFiles();
            for (int i = 0; i < arrayOfFile.length; i++) {
                localFile1 = arrayOfFile[i];
                if (!this.localImgPaths.containsValue(localFile1.getAbsolutePath())) {
                    localFile1.delete();
                }
            }
        }
    }

    private void saveLocalBannerImgList() {
        logger.debug("saveLocalBannerImgList");
        FileOutputStream localFileOutputStream = null;
        OutputStreamWriter localOutputStreamWriter = null;
        try {
            localFileOutputStream = this.context.openFileOutput("ixrilixBNImgs.fc", 0);
            localOutputStreamWriter = new OutputStreamWriter(localFileOutputStream);
            Iterator localIterator = this.localImgPaths.keySet().iterator();

            while (localIterator.hasNext()) {
                String str = (String) localIterator.next();
                localOutputStreamWriter.write(str);
                localOutputStreamWriter.write("|||");
                localOutputStreamWriter.write((String) this.localImgPaths.get(str));
                localOutputStreamWriter.write("\n");
            }
            localOutputStreamWriter.flush();
        } catch (Exception localException1) {
            logger.debug(Utils.concatString("Exceptions in saveLocalBannerImgList, err = ", localException1.toString()));
        } finally {
            try {
                if (localOutputStreamWriter != null) {
                    localOutputStreamWriter.close();
                    localOutputStreamWriter = null;
                    if (localFileOutputStream != null) {
                        localFileOutputStream.close();
                    }
                } else {
                    if (localFileOutputStream != null)
                        localFileOutputStream.close();
                }
            } catch (IOException localIOException) {
            }
        }
    }

    public final void updateVisibility() {
        int i = 0;
        for (int j = 0; j < this.adViews.size(); j++) {
            AdView localAdView1 = (AdView) this.adViews.get(j);
            if (localAdView1.getVisibility() == 0) {
                i++;
            }
        }
        if (i <= 0)
            this.adsHidden = true;
    }

    @Override
    public final void onButtonClick(View paramView) {
        boolean open = false;
        if (this.btnAction.toString().length() > 0) {
            setClickTrackState(ClickTrackState.ESendBtnClkTrack);

            if (this.btnAction.toString().equalsIgnoreCase("down")) {
                logger.debug(Utils.concatString("++ open ", this.landingUrl, " with browser"));

                AdEngine.getAdEngine().openBrowser(this.landingUrl.toString());
                logger.debug("-- open browser");
            } else if (this.btnAction.toString().equalsIgnoreCase("sms")) {

                try {
                    AdView localAdView = (AdView) paramView;
                    open = this.adListener.OnRecvSms(localAdView, Utils.concatString("SMS:", this.smsText, " To:", this.smsNumber));
                } catch (Exception localException) {
                    logger.debug(localException.toString());
                }
                if (open) {
                    logger.debug(Utils.concatString("++ send sms to number ", this.smsNumber));
                }

                AdEngine.getAdEngine().sendSms(this.smsNumber.toString(), this.smsText.toString());
                logger.debug("-- send sms");
            } else if (this.btnAction.toString().equalsIgnoreCase("call")) {
                logger.debug(Utils.concatString("++ make call to number ", this.callNumber));

                AdEngine.getAdEngine().makeCall(this.callNumber.toString());
                logger.debug("-- make call");
            }
        }
    }

    @Override
    public final void onClickTrack(TrackTask paramTrackTask) {
        String str;
        while ((!isStopped) && (!paramTrackTask.cancelled)) {
            switch (this.clickTrackState) {
                case ESendClkTrack:
                    logger.debug("++ onSendClkTrack");
                    setClickTrackState(ClickTrackState.EIdle);
                    try {
                        str = Utils.concatString(this.actionTrackUrl, "1", ",0,0,0", buildMaParams());
                        HttpHelper.sendTrack(str);
                        logger.debug(Utils.concatString("send ClkTrack to ", str));
                    } catch (Exception localException) {
                        str = Utils.concatString("Exceptions in onSendClkTrack, err = ",

                                localException.toString());
                        logger.debug(str);
                        Log.e("IxriLixError", str);
                    } finally {
                        setClickTrackState(ClickTrackState.ESendThdClkTrack);
                        logger.debug("-- onSendClkTrack");
                    }
                    break;
                case ESendThdClkTrack:
                    setClickTrackState(ClickTrackState.EIdle);
                    int i = this.thirdClkQueue.size();
                    logger.debug(Utils.concatString("++ onSendThdClkTrack, Size of list is ", i));
                    if (i > 0) {
                        try {
                            str = (String) this.thirdClkQueue.get(i - 1);
                            this.thirdClkQueue.removeLast();
                            HttpHelper.sendTrack(str);
                            logger.debug(Utils.concatString("send ThdClkTrack to ", str));
                        } catch (Exception localException1) {
                            str = Utils.concatString("Failed to onSendThdClkTrack, err = ",

                                    localException1.toString());
                            logger.debug(str);
                            Log.e("IxriLixError", str);
                        } finally {
                            setClickTrackState(ClickTrackState.ESendThdClkTrack);
                            logger.debug("-- onSendThdClkTrack");
                        }
                    }
                    break;
                case ESendBtnClkTrack:
                    logger.debug("++ onSendBtnClkTrack");
                    setClickTrackState(ClickTrackState.EIdle);
                    try {
                        str = Utils.concatString(this.actionTrackUrl, "200", ",0,0,0", buildMaParams());
                        HttpHelper.sendTrack(str);
                        logger.debug(Utils.concatString("send BtnClkTrack to ", str));
                    } catch (Exception localException2) {
                        str = Utils.concatString("Exceptions in onSendBtnClkTrack, err = ",

                                localException2.toString());
                        logger.debug(str);
                        Log.e("IxriLixError", str);
                    } finally {
                        Utils.splitTrackUrl(this.thirdBtnClkTrackUrl.toString(), this.thirdBtnClkQueue);
                        setClickTrackState(ClickTrackState.ESendBtnThdClkTrack);
                        logger.debug("-- onSendBtnClkTrack");
                    }
                    break;
                case ESendBtnThdClkTrack:
                    setClickTrackState(ClickTrackState.EIdle);
                    int j = this.thirdBtnClkQueue.size();
                    logger.debug(Utils.concatString("++ onSendBtnThdClkTrack, Size of list is ", j));
                    if (j > 0) {
                        try {
                            str = (String) this.thirdBtnClkQueue.get(j - 1);
                            this.thirdBtnClkQueue.removeLast();
                            HttpHelper.sendTrack(str);
                            logger.debug(Utils.concatString("send btnthdclktrack to ", str));
                        } catch (Exception localException3) {
                            str = Utils.concatString("Failed to onSendBtnThdClkTrack, err = ",

                                    localException3.toString());
                            logger.debug(str);
                            Log.e("IxriLixError", str);
                        } finally {
                            setClickTrackState(ClickTrackState.ESendBtnThdClkTrack);
                            logger.debug("-- onSendBtnThdClkTrack");
                        }
                    }
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException localInterruptedException) {
            }
        }
    }

    @Override
    public final void onReceiveAd(ReceiveTask paramReceiveTask) {
        String str1;
        String str2;
        FileInputStream localFileInputStream;

        while ((!isStopped) && (!paramReceiveTask.cancelled)) {
            InputStream localInputStream;
            switch (this.adState) {
                case EReceiveAd:
                    if (this.adEnabled && !this.adsHidden) {
                        logger.debug("++ onReceiveAd");
                        setAdState(AdState.EIdle);
                        localInputStream = null;
                        try {
                            if (AdManager.getDebugMode()) {
                                str1 = buildAdUrlFromTemplate();
                                if (str1 != null) {
                                    logger.debug(Utils.concatString("AdserverUrl:", str1));
                                    localInputStream = this.httpHelper.requestAd(str1, this.adspaceId.toString());
                                }
                            } else {
                                str1 = buildAdUrl();
                                logger.debug(Utils.concatString("AdserverUrl:", str1));
                                localInputStream = this.httpHelper.requestAd(str1, this.adspaceId.toString());
                            }
                            readAdServerInfo(localInputStream);
                            if (!AdManager.refreshIntervalSet) {
                                try {
                                    AdManager.refreshInterval = Integer.valueOf(this.refreshInterval.toString());
                                } catch (NumberFormatException localException) {
                                    AdManager.refreshInterval = AdManager.defaultRefreshInterval;
                                }
                            }
                            if (AdModel.EAdTXT == this.adType) {
                                sendMessage(1, this.adText.toString());
                            } else if ((AdModel.EAdJPG == this.adType) || (AdModel.EAdPNG == this.adType) || (AdModel.EAdGIF == this.adType)) {
                                logger.debug("loadLocalBannerImgList");
                                InputStreamReader localInputStreamReader = null;
                                localFileInputStream = null;
                                try {
                                    char[] arrayOfChar = new char[(int) this.context.getFileStreamPath("ixrilixBNImgs.fc").length()];
                                    localFileInputStream = this.context.openFileInput("ixrilixBNImgs.fc");
                                    localInputStreamReader = new InputStreamReader(localFileInputStream);
                                    localInputStreamReader.read(arrayOfChar);
                                    String str3 = new String(arrayOfChar);
                                    this.localImgPaths.clear();
                                    String[] arrayOfString = str3.split("\n");
                                    for (int i = 0; i < arrayOfString.length; i++) {
                                        String str4 = arrayOfString[i];

                                        int j = str4.indexOf("|||");
                                        String k = str4.substring(0, j);
                                        String str6 = str4.substring(j + "|||".length());

                                        File localFile = new File(str6);
                                        if ((localFile.exists()) && (!Utils.isCachedFileTimeout(localFile.getName()))) {
                                            this.localImgPaths.put(k, str6);
                                        }
                                    }
                                } catch (Exception localException2) {
                                    str2 = Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", localException2.toString());
                                    logger.debug(str2);
                                } finally {
                                    try {
                                        if (localInputStreamReader != null) {
                                            localInputStreamReader.close();
                                            localInputStreamReader = null;
                                            if (localFileInputStream != null) {
                                                localFileInputStream.close();
                                            }
                                        } else {
                                            if (localFileInputStream != null) {
                                                localFileInputStream.close();
                                            }
                                        }
                                        deleteUnusedImgs();
                                    } catch (IOException localException4) {
                                        str2 = Utils.concatString("Exceptions in loadLocalBannerImgList , err = ",
                                                localException4.toString());
                                        logger.debug(str2);
                                    }
                                }
                                setAdState(AdState.EGetImgMaterial);
                            } else if ((AdModel.EAdHTML5 == this.adType) || (AdModel.EAdIHTML5 == this.adType)) {
                                sendMessage(1, this.imgAddr.toString());
                            } else {
                                throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以Banner广告位上现在没有可供展示的广告");
                            }
                            Utils.splitTrackUrl(this.impressionUrl.toString(), this.thirdImpQueue);
                        } catch (Exception localException5) {
                            str2 = Utils.concatString("Exceptions in onReceiveAd, err = ", localException5.toString());
                            sendMessage(2, str2);
                            logger.debug(str2);
                            Log.e("IxriLixError", str2);
                        } finally {
                            HttpHelper.closeStream(localInputStream);
                            logger.debug("-- onReceiveAd");
                        }
                    }
                    break;
                case EGetImgMaterial:
                    fetchImgMaterial();
                    break;
                case ESendImpTrack:
                    logger.debug("++ onSendImpTrack");
                    try {
                        str2 = Utils.concatString(this.actionTrackUrl.toString(), "2", ",0,0,0", buildMaParams());
                        HttpHelper.sendTrack(str2);
                        logger.debug(Utils.concatString("send ImpTrack to ", str2));
                    } catch (Exception localException6) {
                        str2 = Utils.concatString("Exceptions in onSendImpTrack, err = ",

                                localException6.toString());
                        logger.debug(str2);
                        Log.e("IxriLixError", str2);
                    } finally {
                        setAdState(AdState.ESendThdImpTrack);
                        logger.debug("-- onSendImpTrack");
                    }
                    break;
                case ESendThdImpTrack:
                    setAdState(AdState.EIdle);
                    int k = this.thirdImpQueue.size();
                    logger.debug(Utils.concatString("++ onSendThdImpTrack, Size of list is ", k));
                    if (k > 0) {
                        try {
                            str2 = (String) this.thirdImpQueue.get(k - 1);
                            this.thirdImpQueue.removeLast();
                            HttpHelper.sendTrack(str2);
                            logger.debug(Utils.concatString("send ThdImpTrack to ", str2));
                        } catch (Exception localException7) {
                            str2 = Utils.concatString("Failed to onSendThdImpTrack, err = ",
                                    localException7.toString());
                            logger.debug(str2);
                            Log.e("IxriLixError", str2);
                        } finally {
                            setAdState(AdState.ESendThdImpTrack);
                        }
                    } else if (AdManager.refreshInterval != AdManager.refreshDisabledInterval) {
                        sendMessage(3, "RefreshAd");
                    }
                    logger.debug("-- onSendThdImpTrack");
                    break;
                case ERefreshAd:
                    logger.debug("++ onRefreshAd");
                    int refreshDelay = 30;
                    try {
                        refreshDelay = AdManager.refreshInterval;
                        Thread.sleep(refreshDelay * 1000);
                    } catch (Exception localException8) {
                    } finally {
                        setAdState(AdState.EReceiveAd);
                        logger.debug(Utils.concatString("-- onRefreshAd, delay = ", refreshDelay));
                    }
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException localInterruptedException1) {
            }
        }
    }

    public final void addAdView(AdView paramAdView) {
        if (paramAdView != null) {
            if (!this.adViews.contains(paramAdView)) {
                this.adViews.add(paramAdView);
            }
            paramAdView.setController(this);
        }
    }

    public final void onAdTouch(AdView paramAdView, MotionEvent paramMotionEvent) {
        boolean open;
        Rect localRect = null;
        float f1 = paramMotionEvent.getX();
        float f2 = paramMotionEvent.getY();

        try {
            if (this.btnAction.length() > 0) {
                float f3 = Float.valueOf(this.btnLeft.toString()).floatValue();
                f3 /= 100.0F;
                float f4 = Float.valueOf(this.btnTop.toString()).floatValue();
                f4 /= 100.0F;
                float f5 = Float.valueOf(this.btnWidth.toString()).floatValue();
                f5 /= 100.0F;
                float f6 = Float.valueOf(this.btnHeight.toString()).floatValue();
                f6 /= 100.0F;
                if ((paramAdView.getWidth() != 0) && (paramAdView.getHeight() != 0) && (this.adWidth != 0) && (this.adHeight != 0)) {
                    // The image is scaled to fit the view and centred; the button area is given
                    // as fractions of the image and is mapped onto that scaled area.
                    int i;
                    int j;
                    int k;
                    int m;
                    double d1 = paramAdView.getWidth() * 1.0D / paramAdView.getHeight();
                    double d2 = this.adWidth * 1.0D / this.adHeight;
                    if (d1 > d2) {
                        j = paramAdView.getHeight();
                        i = (int) Math.round(j * 1.0D / this.adHeight * this.adWidth);
                        m = 0;
                        k = (int) Math.round((paramAdView.getWidth() - i) / 2.0D);
                    } else {
                        i = paramAdView.getWidth();
                        j = (int) Math.round(i * 1.0D / this.adWidth * this.adHeight);
                        m = (int) Math.round((paramAdView.getHeight() - j) / 2.0D);
                        k = 0;
                    }
                    int left = Math.round(f3 * i) + k;
                    int top = Math.round(f4 * j) + m;
                    int rectWidth = Math.round(f5 * i);
                    int rectHeight = Math.round(f6 * j);
                    localRect = new Rect(left, top, rectWidth + left, rectHeight + top);
                } else {
                    localRect = new Rect(0, 0, 0, 0);
                }
                if (localRect.contains((int) f1, (int) f2)) {
                    setClickTrackState(ClickTrackState.ESendBtnClkTrack);
                    if (this.btnAction.toString().equalsIgnoreCase("down")) {
                        logger.debug(Utils.concatString("++ open ", this.landingUrl, " with browser"));
                        AdEngine.getAdEngine().openBrowser(this.landingUrl.toString());
                        logger.debug("-- open browser");
                    } else if (this.btnAction.toString().equalsIgnoreCase("sms")) {
                        open = false;
                        try {
                            open = this.adListener.OnRecvSms(paramAdView, Utils.concatString("SMS:", this.smsText, " To:", this.smsNumber));
                        } catch (Exception localException2) {
                            logger.debug(localException2.toString());
                        }
                        if (open) {
                            logger.debug(Utils.concatString("++ send sms to number ", this.smsNumber));
                        }

                        AdEngine.getAdEngine().sendSms(this.smsNumber.toString(), this.smsText.toString());
                        logger.debug("-- send sms");
                    } else if (this.btnAction.toString().equalsIgnoreCase("call")) {
                        logger.debug(Utils.concatString("++ make call to number ", this.callNumber));

                        AdEngine.getAdEngine().makeCall(this.callNumber.toString());
                        logger.debug("-- make call");
                    }
                } else {
                    onClick();
                }
            } else {
                onClick();
            }
        } catch (Exception localException3) {
            String str1 = Utils.concatString("Failed to AdView.onTouchEvent, err = ", localException3.toString());

            logger.debug(str1);
        }
    }

    public final void setClickUrl(String paramString) {
        this.clickUrl.setLength(0);
        this.clickUrl.append(paramString);
        this.picUrl.setLength(0);
        this.picUrl.append("2");
    }

    public final void show() {
        this.adsHidden = false;
    }

    public final void removeAdView(AdView paramAdView) {
        if (paramAdView != null) {
            if (this.adViews.contains(paramAdView)) {
                this.adViews.remove(paramAdView);
            }

            if (this.adViews.size() == 0)
                stop();
        }
    }

    @Override
    protected final void onFcReady(String paramString) {
        saveFcParams(paramString, "ixrilixFC.fc");
    }

    @Override
    protected final void initAdspaceId() {
        this.adspaceId.setLength(0);
        this.adspaceId.append(AdManager.getAdspaceId());
    }

    @Override
    public final void sendActionEvent(String paramString) {
        BannerActionSender sender = new BannerActionSender(this, paramString);
        AsyncTaskRunner.execute(sender, null);
    }

    @Override
    protected final String getFcValue() {
        return readFcParams("ixrilixFC.fc");
    }

    @Override
    public final void onDisplayAd() {
        this.adDisplayed = true;
        setAdState(AdState.ESendImpTrack);
        logger.debug("-- onDisplayAd");
    }

    @Override
    public final void onClick() {
        logger.debug("++ onClick");
        if (this.picUrl.length() > 0) {
            logger.debug(Utils.concatString("++ open ", this.clickUrl, " with browser"));

            AdEngine.getAdEngine().openBrowser(this.clickUrl.toString());
            logger.debug("-- open browser");

            Utils.splitTrackUrl(this.thirdClkTrackUrl.toString(), this.thirdClkQueue);
            setClickTrackState(ClickTrackState.ESendClkTrack);
            logger.debug("-- onClick");
        }
    }

    @Override
    public final boolean handleMessage(Message paramMessage) {
        if (paramMessage != null)
            switch (paramMessage.what) {
                case 1:
                    if (this.adListener != null) {
                        Iterator localIterator4 = this.adViews.iterator();
                        while (localIterator4.hasNext()) {
                            AdView localAdView3 = (AdView) localIterator4.next();
                            if (this.adReceived) {
                                try {
                                    this.adListener.onRefreshAd(localAdView3);
                                } catch (Exception localException6) {
                                    this.logger.debug(localException6.toString());
                                }
                            } else {
                                try {
                                    this.adListener.onReceiveAd(localAdView3);
                                } catch (Exception localException5) {
                                    this.logger.debug(localException5.toString());
                                }
                            }
                        }
                    }
                    this.logger.debug(Utils.concatString("++ onDisplayAd, mAdModel = ", this.adType));
                    this.adReceived = true;
                    if ((this.adViews == null) || (this.adViews.size() == 0)) {
                        this.logger.debug(Utils.concatString("Failed to DisplayAd, err = ", "no AdView is visible"));
                        this.adDisplayed = false;
                        setAdState(AdState.ERefreshAd);
                    } else {
                        Iterator localIterator3 = this.adViews.iterator();
                        while (localIterator3.hasNext()) {
                            AdView localAdView2 = (AdView) localIterator3.next();
                            try {
                                if (AdModel.EAdTXT == this.adType) {
                                    localAdView2.setContent(this.adText.toString());
                                } else {
                                    Bitmap localBitmap2;
                                    if ((AdModel.EAdJPG == this.adType) || (AdModel.EAdPNG == this.adType)) {
                                        localBitmap2 = (Bitmap) paramMessage.obj;
                                        localAdView2.setContent(localBitmap2.copy(localBitmap2.getConfig(), true));
                                    } else if (AdModel.EAdGIF == this.adType) {
                                        localAdView2.setContent(((GifMaterial) paramMessage.obj).getContent());
                                    } else if (AdModel.EAdHTML5 == this.adType) {
                                        localAdView2.setContent_html5(this.imgAddr.toString());
                                    } else if (AdModel.EAdIHTML5 == this.adType) {
                                        localAdView2.setContent_ihtml5(this.imgAddr.toString());
                                    }
                                }
                            } catch (Exception localException4) {
                                Log.e("IxriLixError", Utils.concatString("Failed to DisplayAd, err = ", localException4.toString()));
                            }
                        }

                        if ((paramMessage.obj instanceof Bitmap)) {
                            ((Bitmap) paramMessage.obj).recycle();
                        } else if ((paramMessage.obj instanceof GifMaterial)) {
                            ((GifMaterial) paramMessage.obj).recycle();
                        }
                        if ((AdModel.EAdHTML5 != this.adType) && (AdModel.EAdIHTML5 != this.adType)) {
                            this.adDisplayed = true;
                            setAdState(AdState.ESendImpTrack);
                            this.logger.debug("-- onDisplayAd");
                        }
                    }
                    break;
                case 2:
                    if (this.adListener != null) {
                        Iterator localIterator1 = this.adViews.iterator();
                        while (localIterator1.hasNext()) {
                            AdView localAdView1 = (AdView) localIterator1.next();
                            if (this.adReceived) {
                                try {
                                    this.adListener.onFailedToRefreshAd(localAdView1);
                                } catch (Exception localException2) {
                                    this.logger.debug(localException2.toString());
                                }
                            } else {
                                try {
                                    this.adListener.onFailedToReceiveAd(localAdView1);
                                } catch (Exception localException1) {
                                    this.logger.debug(localException1.toString());
                                }
                            }
                        }
                    }
                    this.adDisplayed = false;
                    setAdState(AdState.ERefreshAd);
                    break;
                case 3:
                    setAdState(AdState.ERefreshAd);
            }
        if (paramMessage != null) {
            this.messageHandler.removeMessages(paramMessage.what);
        }
        return true;
    }

}
