/*
 * Runs a banner ad as a polling state machine. onReceiveAd loops on a background task: it asks the
 * server for an ad, reloads the map of cached images, gets the image material from a cached file
 * or a fresh download, and posts the result to handleMessage. handleMessage pushes the content
 * into every registered AdView, then moves the state on to impression tracking and a timed
 * refresh. onClickTrack is a second loop that sends click tracks according to clickTrackState,
 * which onClick, onAdTouch and onButtonClick set. adState and clickTrackState are shared between
 * both loops and the message handler. Each loop sleeps 50 ms between passes and ends once
 * isStopped is set or its task is cancelled.
 */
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

/**
 * Banner controller built on AdBaseView; it owns the list of views fed with each ad and the
 * url-to-file map of cached banner images.
 */
public final class BannerAdController extends AdBaseView {
    private long lastTime;
    /**
     * Views that receive each ad; addAdView keeps entries unique, and removeAdView calls stop()
     * once the list becomes empty.
     */
    private LinkedList adViews;
    /**
     * Maps an image URL to the absolute path of its cached file. saveLocalBannerImgList writes it
     * to ixrilixBNImgs.fc, onReceiveAd rebuilds it from that file, and deleteUnusedImgs treats its
     * values as the files to keep.
     */
    private HashMap localImgPaths;
    /**
     * Pixel size of the last decoded image; it stays 0 until an image is decoded, and onAdTouch
     * skips the button mapping while either value is 0.
     */
    private int adWidth;
    private int adHeight;
    /**
     * Checked together with adsHidden before each ad request; the shown code sets it only in the
     * constructor.
     */
    private boolean adEnabled;
    /**
     * Set by updateVisibility when no view is visible and cleared by show(); while it is true,
     * EReceiveAd does nothing and the loop keeps polling without requesting ads.
     */
    private boolean adsHidden;

    public BannerAdController(Context context) {
        super(context);
        this.lastTime = 0L;
        this.adViews = new LinkedList();
        this.localImgPaths = new HashMap();
        this.adWidth = 0;
        this.adHeight = 0;
        this.adEnabled = true;
        this.adsHidden = false;
    }

    private void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    /**
     * Copies the remote image into a new file in the cache directory, records the file in
     * localImgPaths, saves the list and returns a FileInputStream on that copy. If the cache
     * directory cannot be created, the remote stream is returned uncached. On failure the finally
     * block may reopen the URL, so the caller still gets a stream.
     */
    private InputStream downloadBannerImg(String url) {
        InputStream in = null;
        boolean downloaded = false;
        try {
            logger.debug(Utils.concatString("++ start to download Banner Img file", url));
            File cacheDir = new File(FileConstants.IMG_CACHE_DIR);
            // mkdirs may fail; the exists check further down then skips caching and returns the
            // remote stream as it is.
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            in = HttpHelper.openStream(url);
            if (cacheDir.exists()) {
                // The file name is the current time in the yyyyMMddHHmmss pattern plus
                // "bnImg.tmp", so two downloads in the same second produce the same name.
                File file = new File(cacheDir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "bnImg.tmp"));
                // A leftover file with the same name is removed first so that stale bytes are not
                // kept.
                if (file.exists())
                    file.delete();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[16384];
                    while (true) {
                        int n = in.read(buffer);
                        // read returns -1 at end of stream, which stops the copy; any chunk of one
                        // byte or more is written.
                        if (n <= 0)
                            break;
                        out.write(buffer, 0, n);
                        // Records that the remote stream has been consumed, so the finally blocks
                        // know it cannot be handed back to the caller.
                        downloaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (file.exists())
                        file.delete();
                    // Rethrown so the outer catch logs it and the map is not updated with the
                    // deleted file.
                    throw e;
                } finally {
                    if (downloaded)
                        HttpHelper.closeStream(in);
                    Utils.closeStream(out);
                }
                // The map entry is added only after the copy completed; saveLocalBannerImgList
                // then rewrites the whole list file.
                this.localImgPaths.put(url, file.getAbsolutePath());
                saveLocalBannerImgList();
                HttpHelper.closeStream(in);
                in = new FileInputStream(file.getAbsolutePath());
                // the cached copy is returned, so no fresh remote stream is needed
                downloaded = false;
            }
        } catch (Exception e) {
            String str = Utils.concatString("Failed to download Banner Img file, err = ", e.toString());
            logger.debug(str);
            Log.e("IxriLixError", str);
        } finally {
            // open a fresh remote stream when the first one was consumed or never opened
            if (downloaded || in == null)
                in = HttpHelper.openStream(url);
        }
        return in;
    }

    /**
     * Runs in the EGetImgMaterial state. It first sets EIdle so the loop does not call it again on
     * the next pass. It then sends message 1 with a Bitmap or GifMaterial, or message 2 with an
     * error text, and handleMessage picks the next state from that message. For types other than
     * JPG, PNG and GIF nothing is sent and the state stays EIdle.
     */
    private void fetchImgMaterial() {
        logger.debug("++ onGetImgMaterial");
        setAdState(AdState.EIdle);
        InputStream in = null;
        try {
            String str = this.imgAddr.toString();
            Bitmap bitmap;
            if ((AdModel.EAdNONE != this.adType) && (AdModel.EAdTXT != this.adType)) {
                // A URL found in the map is read from its cached file. Otherwise it is downloaded,
                // which also adds it to the cache.
                if (!this.localImgPaths.containsKey(str)) {
                    in = downloadBannerImg(str);
                    logger.debug("++ load remote banner img");
                } else {
                    in = new FileInputStream((String) this.localImgPaths.get(str));
                    logger.debug("++ load local banner img");
                }
            } else {
                in = null;
            }

            if (AdModel.EAdJPG == this.adType) {
                if ((bitmap = Utils.convertStreamToBitmap(in)) != null) {
                    // The decoded size is kept so onAdTouch can map the button area onto the
                    // scaled image.
                    setAdSize(bitmap.getWidth(), bitmap.getHeight());
                    sendMessage(1, bitmap);
                } else {
                    sendMessage(2, "JPG AdMaterial is null");
                }
            } else if (AdModel.EAdPNG == this.adType) {
                if ((bitmap = Utils.convertStreamToBitmap(in)) != null) {
                    setAdSize(bitmap.getWidth(), bitmap.getHeight());
                    sendMessage(1, bitmap);
                } else {
                    sendMessage(2, "PNG AdMaterial is null");
                }
            } else if (AdModel.EAdGIF == this.adType) {
                // The GIF is read byte by byte into memory, because GifMaterial.decode takes the
                // whole byte array.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int b = in.read();
                    if (b == -1)
                        break;
                    byteArrayOutputStream.write(b);
                }
                byte[] bytes = byteArrayOutputStream.toByteArray();
                GifMaterial gifMaterial;
                if (bytes != null) {
                    gifMaterial = GifMaterial.decode(bytes);
                    // The GIF's own dimensions are stored in the same way as a bitmap's, for touch
                    // mapping.
                    setAdSize(gifMaterial.getWidth(), gifMaterial.getHeight());
                    sendMessage(1, gifMaterial);
                }
                byteArrayOutputStream.close();
            }
        } catch (Exception e) {
            String str = e.toString();

            str = Utils.concatString("Failed to get ad material, err = ", str);
            // When the error text contains "Null", for example from a NullPointerException when no
            // stream was available, the value 1 is appended before the failure is reported.
            if (str.contains("Null")) {
                str = Utils.concatString(str, 1);
            }
            sendMessage(2, str);
            logger.debug(str);
            Log.e("IxriLixError", str);
        } finally {
            // The stream is closed on every path, including a cached FileInputStream.
            HttpHelper.closeStream(in);
            logger.debug(Utils.concatString("-- onGetImgMaterial, AdModel = ", this.adType));
        }

    }

    /**
     * Deletes every file in the cache directory whose absolute path is not a value in
     * localImgPaths. It runs after the map is reloaded, so files of expired or missing entries are
     * removed.
     */
    private void deleteUnusedImgs() {
        File file = null;
        File cacheDir = new File(FileConstants.IMG_CACHE_DIR);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                if (!this.localImgPaths.containsValue(file.getAbsolutePath())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Overwrites the private file ixrilixBNImgs.fc with one line per map entry in the form
     * url|||path followed by a newline. onReceiveAd parses that format back by splitting on
     * newlines and on the first "|||". Errors are only logged.
     */
    private void saveLocalBannerImgList() {
        logger.debug("saveLocalBannerImgList");
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            fos = this.context.openFileOutput("ixrilixBNImgs.fc", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fos);
            Iterator it = this.localImgPaths.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                writer.write(key);
                writer.write("|||");
                writer.write((String) this.localImgPaths.get(key));
                writer.write("\n");
            }
            writer.flush();
        } catch (Exception e) {
            logger.debug(Utils.concatString("Exceptions in saveLocalBannerImgList, err = ", e.toString()));
        } finally {
            try {
                // Closes the writer first so buffered characters are flushed, then the file
                // stream.
                if (writer != null) {
                    writer.close();
                    writer = null;
                    if (fos != null) {
                        fos.close();
                    }
                } else {
                    if (fos != null)
                        fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Counts the views whose visibility is VISIBLE. If none are visible, including when the list
     * is empty, adsHidden is set and ad requests pause. The flag is never cleared here; only
     * show() clears it.
     */
    public final void updateVisibility() {
        int visibleCount = 0;
        for (int j = 0; j < this.adViews.size(); j++) {
            AdView adView = (AdView) this.adViews.get(j);
            if (adView.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        if (visibleCount <= 0)
            this.adsHidden = true;
    }

    /**
     * Acts only when btnAction is non-empty. It first sets ESendBtnClkTrack so onClickTrack sends
     * the button track. It then compares btnAction case-insensitively with "down", "sms" or
     * "call"; any other value only triggers the track.
     */
    @Override
    public final void onButtonClick(View view) {
        boolean open = false;
        if (this.btnAction.toString().length() > 0) {
            setClickTrackState(ClickTrackState.ESendBtnClkTrack);

            if (this.btnAction.toString().equalsIgnoreCase("down")) {
                logger.debug(Utils.concatString("++ open ", this.landingUrl, " with browser"));

                AdEngine.getAdEngine().openBrowser(this.landingUrl.toString());
                logger.debug("-- open browser");
            } else if (this.btnAction.toString().equalsIgnoreCase("sms")) {

                try {
                    // The view must be an AdView; any other view throws a ClassCastException,
                    // which is caught and logged, and the SMS is still sent below.
                    AdView adView = (AdView) view;
                    // The listener is told what SMS is about to be sent; its answer only affects
                    // the log, and sendSms runs either way.
                    open = this.adListener.OnRecvSms(adView, Utils.concatString("SMS:", this.smsText, " To:", this.smsNumber));
                } catch (Exception e) {
                    logger.debug(e.toString());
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

    /**
     * Click-tracking loop. ESendClkTrack sends the click track with code 1 and then moves to
     * ESendThdClkTrack, which sends the queued third-party click URLs one per pass. The button
     * path works the same way with code 200 and thirdBtnClkQueue. Each step sets EIdle first, and
     * each drain case stays in EIdle once its queue is empty.
     */
    @Override
    public final void onClickTrack(TrackTask task) {
        String str;
        while ((!isStopped) && (!task.cancelled)) {
            switch (this.clickTrackState) {
                case ESendClkTrack:
                    logger.debug("++ onSendClkTrack");
                    setClickTrackState(ClickTrackState.EIdle);
                    try {
                        // The track URL is actionTrackUrl followed by the action code, ",0,0,0"
                        // and the buildMaParams() output; for example, code 1 gives actionTrackUrl
                        // + "1,0,0,0" + params.
                        str = Utils.concatString(this.actionTrackUrl, "1", ",0,0,0", buildMaParams());
                        HttpHelper.sendTrack(str);
                        logger.debug(Utils.concatString("send ClkTrack to ", str));
                    } catch (Exception e) {
                        str = Utils.concatString("Exceptions in onSendClkTrack, err = ",

                                e.toString());
                        logger.debug(str);
                        Log.e("IxriLixError", str);
                    } finally {
                        // Set in finally so that third-party tracks go out even when the own track
                        // failed.
                        setClickTrackState(ClickTrackState.ESendThdClkTrack);
                        logger.debug("-- onSendClkTrack");
                    }
                    break;
                case ESendThdClkTrack:
                    setClickTrackState(ClickTrackState.EIdle);
                    int thdClkCount = this.thirdClkQueue.size();
                    logger.debug(Utils.concatString("++ onSendThdClkTrack, Size of list is ", thdClkCount));
                    if (thdClkCount > 0) {
                        try {
                            // The last element is taken and removed, so queued URLs are sent in
                            // reverse order, one every 50 ms.
                            str = (String) this.thirdClkQueue.get(thdClkCount - 1);
                            this.thirdClkQueue.removeLast();
                            HttpHelper.sendTrack(str);
                            logger.debug(Utils.concatString("send ThdClkTrack to ", str));
                        } catch (Exception e) {
                            str = Utils.concatString("Failed to onSendThdClkTrack, err = ",

                                    e.toString());
                            logger.debug(str);
                            Log.e("IxriLixError", str);
                        } finally {
                            // The state stays in the drain case so the next pass sends the next
                            // queued URL.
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
                    } catch (Exception e) {
                        str = Utils.concatString("Exceptions in onSendBtnClkTrack, err = ",

                                e.toString());
                        logger.debug(str);
                        Log.e("IxriLixError", str);
                    } finally {
                        // The third-party button-track URL string is split into its queue here, in
                        // finally, so the drain step has work even if the own track failed.
                        Utils.splitTrackUrl(this.thirdBtnClkTrackUrl.toString(), this.thirdBtnClkQueue);
                        setClickTrackState(ClickTrackState.ESendBtnThdClkTrack);
                        logger.debug("-- onSendBtnClkTrack");
                    }
                    break;
                case ESendBtnThdClkTrack:
                    setClickTrackState(ClickTrackState.EIdle);
                    int btnThdClkCount = this.thirdBtnClkQueue.size();
                    logger.debug(Utils.concatString("++ onSendBtnThdClkTrack, Size of list is ", btnThdClkCount));
                    if (btnThdClkCount > 0) {
                        try {
                            str = (String) this.thirdBtnClkQueue.get(btnThdClkCount - 1);
                            this.thirdBtnClkQueue.removeLast();
                            HttpHelper.sendTrack(str);
                            logger.debug(Utils.concatString("send btnthdclktrack to ", str));
                        } catch (Exception e) {
                            str = Utils.concatString("Failed to onSendBtnThdClkTrack, err = ",

                                    e.toString());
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
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Main ad loop. The usual order of states is EReceiveAd, then EGetImgMaterial for image ads,
     * then a message to handleMessage, then ESendImpTrack, ESendThdImpTrack and ERefreshAd, and
     * back to EReceiveAd. Any failure sends message 2, which leads to ERefreshAd and a later
     * retry.
     */
    @Override
    public final void onReceiveAd(ReceiveTask task) {
        String adUrl;
        String str;
        FileInputStream fis;

        while ((!isStopped) && (!task.cancelled)) {
            InputStream in;
            switch (this.adState) {
                case EReceiveAd:
                    // While ads are hidden the state stays EReceiveAd, so the request goes out on
                    // the first pass after show() clears the flag.
                    if (this.adEnabled && !this.adsHidden) {
                        logger.debug("++ onReceiveAd");
                        // Set to EIdle before the network request, so a slow request is not
                        // started twice by the polling loop.
                        setAdState(AdState.EIdle);
                        in = null;
                        try {
                            if (AdManager.getDebugMode()) {
                                adUrl = buildAdUrlFromTemplate();
                                // In debug mode the template may give no URL; the stream then
                                // stays null and readAdServerInfo receives null.
                                if (adUrl != null) {
                                    logger.debug(Utils.concatString("AdserverUrl:", adUrl));
                                    in = this.httpHelper.requestAd(adUrl, this.adspaceId.toString());
                                }
                            } else {
                                adUrl = buildAdUrl();
                                logger.debug(Utils.concatString("AdserverUrl:", adUrl));
                                in = this.httpHelper.requestAd(adUrl, this.adspaceId.toString());
                            }
                            readAdServerInfo(in);
                            // The interval sent by the server is used only when the application
                            // has not set one; a value that is not a number falls back to the
                            // default.
                            if (!AdManager.refreshIntervalSet) {
                                try {
                                    AdManager.refreshInterval = Integer.valueOf(this.refreshInterval.toString());
                                } catch (NumberFormatException e) {
                                    AdManager.refreshInterval = AdManager.defaultRefreshInterval;
                                }
                            }
                            if (AdModel.EAdTXT == this.adType) {
                                // Text ads need no download and go straight to handleMessage.
                                sendMessage(1, this.adText.toString());
                            } else if ((AdModel.EAdJPG == this.adType) || (AdModel.EAdPNG == this.adType) || (AdModel.EAdGIF == this.adType)) {
                                logger.debug("loadLocalBannerImgList");
                                InputStreamReader isr = null;
                                fis = null;
                                try {
                                    // The buffer is sized from the file length in bytes, and the
                                    // whole file is read in one read call.
                                    char[] chars = new char[(int) this.context.getFileStreamPath("ixrilixBNImgs.fc").length()];
                                    fis = this.context.openFileInput("ixrilixBNImgs.fc");
                                    isr = new InputStreamReader(fis);
                                    isr.read(chars);
                                    String content = new String(chars);
                                    // The map is cleared before parsing, so only entries found in
                                    // the file and passing the checks below remain.
                                    this.localImgPaths.clear();
                                    String[] lines = content.split("\n");
                                    for (int i = 0; i < lines.length; i++) {
                                        String line = lines[i];

                                        // A line without "|||" makes indexOf return -1, so
                                        // substring throws; the catch below logs it, and entries
                                        // parsed before that line are kept.
                                        int sep = line.indexOf("|||");
                                        String imgUrl = line.substring(0, sep);
                                        String path = line.substring(sep + "|||".length());

                                        File file = new File(path);
                                        // An entry is kept only when its file still exists and
                                        // Utils.isCachedFileTimeout, given the time-stamped file
                                        // name, does not report it as expired.
                                        if ((file.exists()) && (!Utils.isCachedFileTimeout(file.getName()))) {
                                            this.localImgPaths.put(imgUrl, path);
                                        }
                                    }
                                } catch (Exception e) {
                                    str = Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString());
                                    logger.debug(str);
                                } finally {
                                    try {
                                        if (isr != null) {
                                            isr.close();
                                            isr = null;
                                            if (fis != null) {
                                                fis.close();
                                            }
                                        } else {
                                            if (fis != null) {
                                                fis.close();
                                            }
                                        }
                                        // Runs even when parsing failed, so every cached file
                                        // missing from the current, possibly empty, map is
                                        // deleted.
                                        deleteUnusedImgs();
                                    } catch (IOException e) {
                                        str = Utils.concatString("Exceptions in loadLocalBannerImgList , err = ",
                                                e.toString());
                                        logger.debug(str);
                                    }
                                }
                                // Image ads continue on the next pass with fetchImgMaterial, which
                                // uses the map just loaded.
                                setAdState(AdState.EGetImgMaterial);
                            } else if ((AdModel.EAdHTML5 == this.adType) || (AdModel.EAdIHTML5 == this.adType)) {
                                // HTML5 types pass their address straight to handleMessage, which
                                // hands it to the views.
                                sendMessage(1, this.imgAddr.toString());
                            } else {
                                // Any other ad type is reported as a failure through the catch
                                // below, so the loop waits out the refresh interval and asks
                                // again.
                                throw new XmlPullParserException("Invalidate mAdModel，可能因为不在广告定向区域，所以Banner广告位上现在没有可供展示的广告");
                            }
                            // Impression URLs are queued only when the ad was handed on without an
                            // exception; ESendThdImpTrack later drains this queue.
                            Utils.splitTrackUrl(this.impressionUrl.toString(), this.thirdImpQueue);
                        } catch (Exception e) {
                            str = Utils.concatString("Exceptions in onReceiveAd, err = ", e.toString());
                            sendMessage(2, str);
                            logger.debug(str);
                            Log.e("IxriLixError", str);
                        } finally {
                            HttpHelper.closeStream(in);
                            logger.debug("-- onReceiveAd");
                        }
                    }
                    break;
                case EGetImgMaterial:
                    // fetchImgMaterial moves the state to EIdle itself; the next state is set by
                    // the message it sends.
                    fetchImgMaterial();
                    break;
                case ESendImpTrack:
                    logger.debug("++ onSendImpTrack");
                    try {
                        // Sends the impression track with action code 2, built in the same way as
                        // the click tracks.
                        str = Utils.concatString(this.actionTrackUrl.toString(), "2", ",0,0,0", buildMaParams());
                        HttpHelper.sendTrack(str);
                        logger.debug(Utils.concatString("send ImpTrack to ", str));
                    } catch (Exception e) {
                        str = Utils.concatString("Exceptions in onSendImpTrack, err = ",

                                e.toString());
                        logger.debug(str);
                        Log.e("IxriLixError", str);
                    } finally {
                        // Set in finally so queued third-party impressions are sent even when the
                        // own track failed.
                        setAdState(AdState.ESendThdImpTrack);
                        logger.debug("-- onSendImpTrack");
                    }
                    break;
                case ESendThdImpTrack:
                    setAdState(AdState.EIdle);
                    int thdImpCount = this.thirdImpQueue.size();
                    logger.debug(Utils.concatString("++ onSendThdImpTrack, Size of list is ", thdImpCount));
                    if (thdImpCount > 0) {
                        try {
                            // The last queued URL is taken, so impressions are sent in reverse
                            // order, one per pass.
                            str = (String) this.thirdImpQueue.get(thdImpCount - 1);
                            this.thirdImpQueue.removeLast();
                            HttpHelper.sendTrack(str);
                            logger.debug(Utils.concatString("send ThdImpTrack to ", str));
                        } catch (Exception e) {
                            str = Utils.concatString("Failed to onSendThdImpTrack, err = ",
                                    e.toString());
                            logger.debug(str);
                            Log.e("IxriLixError", str);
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
                        // The interval is in seconds; for example, 30 makes the loop thread sleep
                        // 30000 ms. During that time isStopped and cancellation are not checked.
                        Thread.sleep(refreshDelay * 1000);
                    } catch (Exception e) {
                    } finally {
                        // Set in finally, so an interrupted sleep also goes straight to the next
                        // request.
                        setAdState(AdState.EReceiveAd);
                        logger.debug(Utils.concatString("-- onRefreshAd, delay = ", refreshDelay));
                    }
                    break;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * A view already in the list is not added twice, but setController is still called on it.
     */
    public final void addAdView(AdView adView) {
        if (adView != null) {
            if (!this.adViews.contains(adView)) {
                this.adViews.add(adView);
            }
            adView.setController(this);
        }
    }

    /**
     * Checks whether a touch falls inside the button area, which the server gives as percentages
     * of the image. A hit sends the button track and runs the button action; any other touch goes
     * to onClick. A percentage that is not a number throws, and the catch at the end only logs it.
     */
    public final void onAdTouch(AdView adView, MotionEvent event) {
        boolean open;
        Rect rect = null;
        float x = event.getX();
        float y = event.getY();

        try {
            // Without a button action every touch counts as a general click.
            if (this.btnAction.length() > 0) {
                float leftPart = Float.valueOf(this.btnLeft.toString()).floatValue();
                leftPart /= 100.0F;
                float topPart = Float.valueOf(this.btnTop.toString()).floatValue();
                topPart /= 100.0F;
                float widthPart = Float.valueOf(this.btnWidth.toString()).floatValue();
                widthPart /= 100.0F;
                float heightPart = Float.valueOf(this.btnHeight.toString()).floatValue();
                heightPart /= 100.0F;
                // Example: view 480x100 and image 320x50 give viewAspect 4.8 and adAspect 6.4, so
                // the else branch runs. That gives imgWidth 480, imgHeight round(480/320*50)=75,
                // imgTop round(12.5)=13 and imgLeft 0. Button percentages 10, 20, 30 and 40 then
                // give Rect(48, 28, 192, 58).
                if ((adView.getWidth() != 0) && (adView.getHeight() != 0) && (this.adWidth != 0) && (this.adHeight != 0)) {
                    // The image is scaled to fit the view and centred; the button area is given
                    // as fractions of the image and is mapped onto that scaled area.
                    int imgWidth;
                    int imgHeight;
                    int imgLeft;
                    int imgTop;
                    double viewAspect = adView.getWidth() * 1.0D / adView.getHeight();
                    double adAspect = this.adWidth * 1.0D / this.adHeight;
                    // A view wider than the image in aspect ratio means the image fills the height
                    // and is centred horizontally; otherwise it fills the width and is centred
                    // vertically.
                    if (viewAspect > adAspect) {
                        imgHeight = adView.getHeight();
                        imgWidth = (int) Math.round(imgHeight * 1.0D / this.adHeight * this.adWidth);
                        imgTop = 0;
                        imgLeft = (int) Math.round((adView.getWidth() - imgWidth) / 2.0D);
                    } else {
                        imgWidth = adView.getWidth();
                        imgHeight = (int) Math.round(imgWidth * 1.0D / this.adWidth * this.adHeight);
                        imgTop = (int) Math.round((adView.getHeight() - imgHeight) / 2.0D);
                        imgLeft = 0;
                    }
                    int left = Math.round(leftPart * imgWidth) + imgLeft;
                    int top = Math.round(topPart * imgHeight) + imgTop;
                    int rectWidth = Math.round(widthPart * imgWidth);
                    int rectHeight = Math.round(heightPart * imgHeight);
                    rect = new Rect(left, top, rectWidth + left, rectHeight + top);
                } else {
                    // An empty rect contains no point, so without sizes every touch falls through
                    // to onClick.
                    rect = new Rect(0, 0, 0, 0);
                }
                if (rect.contains((int) x, (int) y)) {
                    setClickTrackState(ClickTrackState.ESendBtnClkTrack);
                    if (this.btnAction.toString().equalsIgnoreCase("down")) {
                        logger.debug(Utils.concatString("++ open ", this.landingUrl, " with browser"));
                        AdEngine.getAdEngine().openBrowser(this.landingUrl.toString());
                        logger.debug("-- open browser");
                    } else if (this.btnAction.toString().equalsIgnoreCase("sms")) {
                        open = false;
                        try {
                            open = this.adListener.OnRecvSms(adView, Utils.concatString("SMS:", this.smsText, " To:", this.smsNumber));
                        } catch (Exception e) {
                            logger.debug(e.toString());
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
                    // A touch outside the button area is handled as a click on the whole banner.
                    onClick();
                }
            } else {
                onClick();
            }
        } catch (Exception e) {
            String str = Utils.concatString("Failed to AdView.onTouchEvent, err = ", e.toString());

            logger.debug(str);
        }
    }

    /**
     * Replaces the click target and sets picUrl to "2" so that onClick's non-empty check passes.
     */
    public final void setClickUrl(String url) {
        this.clickUrl.setLength(0);
        this.clickUrl.append(url);
        this.picUrl.setLength(0);
        this.picUrl.append("2");
    }

    /**
     * Clears the hidden flag so the next EReceiveAd pass requests an ad again.
     */
    public final void show() {
        this.adsHidden = false;
    }

    public final void removeAdView(AdView adView) {
        if (adView != null) {
            if (this.adViews.contains(adView)) {
                this.adViews.remove(adView);
            }

            // Removing the last view stops the controller; this also happens when the list was
            // already empty and the view was not in it.
            if (this.adViews.size() == 0)
                stop();
        }
    }

    @Override
    protected final void onFcReady(String fcParams) {
        // Stored under the same file name that getFcValue reads back.
        saveFcParams(fcParams, "ixrilixFC.fc");
    }

    @Override
    protected final void initAdspaceId() {
        this.adspaceId.setLength(0);
        this.adspaceId.append(AdManager.getAdspaceId());
    }

    @Override
    public final void sendActionEvent(String actionCode) {
        // The action event is sent asynchronously through AsyncTaskRunner, so the caller is not
        // blocked by the network.
        BannerActionSender sender = new BannerActionSender(this, actionCode);
        AsyncTaskRunner.execute(sender, null);
    }

    @Override
    protected final String getFcValue() {
        return readFcParams("ixrilixFC.fc");
    }

    @Override
    public final void onDisplayAd() {
        // handleMessage skips this step for HTML5 types, so for them impression tracking starts
        // only when this is called.
        this.adDisplayed = true;
        setAdState(AdState.ESendImpTrack);
        logger.debug("-- onDisplayAd");
    }

    @Override
    public final void onClick() {
        logger.debug("++ onClick");
        // Does nothing until picUrl has content, for example after setClickUrl.
        if (this.picUrl.length() > 0) {
            logger.debug(Utils.concatString("++ open ", this.clickUrl, " with browser"));

            AdEngine.getAdEngine().openBrowser(this.clickUrl.toString());
            logger.debug("-- open browser");

            // The third-party click URLs are queued before the state change so that
            // ESendThdClkTrack finds them.
            Utils.splitTrackUrl(this.thirdClkTrackUrl.toString(), this.thirdClkQueue);
            setClickTrackState(ClickTrackState.ESendClkTrack);
            logger.debug("-- onClick");
        }
    }

    /**
     * Runs on the handler's thread. Message 1 carries ready content, message 2 a failure text and
     * message 3 a refresh request. Listener calls are made per view, and any exception from a
     * listener is caught and logged.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        if (msg != null)
            switch (msg.what) {
                case 1:
                    if (this.adListener != null) {
                        Iterator it = this.adViews.iterator();
                        while (it.hasNext()) {
                            AdView adView = (AdView) it.next();
                            // adReceived turns true after the first successful message, so the
                            // first ad is reported through onReceiveAd and later ones through
                            // onRefreshAd.
                            if (this.adReceived) {
                                try {
                                    this.adListener.onRefreshAd(adView);
                                } catch (Exception e) {
                                    this.logger.debug(e.toString());
                                }
                            } else {
                                try {
                                    this.adListener.onReceiveAd(adView);
                                } catch (Exception e) {
                                    this.logger.debug(e.toString());
                                }
                            }
                        }
                    }
                    this.logger.debug(Utils.concatString("++ onDisplayAd, mAdModel = ", this.adType));
                    this.adReceived = true;
                    // With no views to show the ad in, impression tracking is skipped and the loop
                    // goes straight to the refresh wait.
                    if ((this.adViews == null) || (this.adViews.size() == 0)) {
                        this.logger.debug(Utils.concatString("Failed to DisplayAd, err = ", "no AdView is visible"));
                        this.adDisplayed = false;
                        setAdState(AdState.ERefreshAd);
                    } else {
                        Iterator it = this.adViews.iterator();
                        while (it.hasNext()) {
                            AdView adView = (AdView) it.next();
                            try {
                                if (AdModel.EAdTXT == this.adType) {
                                    adView.setContent(this.adText.toString());
                                } else {
                                    Bitmap bitmap;
                                    if ((AdModel.EAdJPG == this.adType) || (AdModel.EAdPNG == this.adType)) {
                                        bitmap = (Bitmap) msg.obj;
                                        // Each view gets its own mutable copy, because the
                                        // original bitmap is recycled after the loop.
                                        adView.setContent(bitmap.copy(bitmap.getConfig(), true));
                                    } else if (AdModel.EAdGIF == this.adType) {
                                        adView.setContent(((GifMaterial) msg.obj).getContent());
                                    } else if (AdModel.EAdHTML5 == this.adType) {
                                        adView.setContent_html5(this.imgAddr.toString());
                                    } else if (AdModel.EAdIHTML5 == this.adType) {
                                        adView.setContent_ihtml5(this.imgAddr.toString());
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("IxriLixError", Utils.concatString("Failed to DisplayAd, err = ", e.toString()));
                            }
                        }

                        // The decoded material is released only after every view has taken its
                        // copy or content.
                        if ((msg.obj instanceof Bitmap)) {
                            ((Bitmap) msg.obj).recycle();
                        } else if ((msg.obj instanceof GifMaterial)) {
                            ((GifMaterial) msg.obj).recycle();
                        }
                        // HTML5 types leave the state unchanged here; onDisplayAd starts their
                        // impression tracking.
                        if ((AdModel.EAdHTML5 != this.adType) && (AdModel.EAdIHTML5 != this.adType)) {
                            this.adDisplayed = true;
                            setAdState(AdState.ESendImpTrack);
                            this.logger.debug("-- onDisplayAd");
                        }
                    }
                    break;
                case 2:
                    if (this.adListener != null) {
                        Iterator it = this.adViews.iterator();
                        while (it.hasNext()) {
                            AdView adView = (AdView) it.next();
                            if (this.adReceived) {
                                try {
                                    this.adListener.onFailedToRefreshAd(adView);
                                } catch (Exception e) {
                                    this.logger.debug(e.toString());
                                }
                            } else {
                                try {
                                    this.adListener.onFailedToReceiveAd(adView);
                                } catch (Exception e) {
                                    this.logger.debug(e.toString());
                                }
                            }
                        }
                    }
                    // A failure waits out the refresh interval and then requests a new ad.
                    this.adDisplayed = false;
                    setAdState(AdState.ERefreshAd);
                    break;
                case 3:
                    // Message 3 comes from ESendThdImpTrack once all impression tracks are sent.
                    setAdState(AdState.ERefreshAd);
            }
        if (msg != null) {
            // Pending messages of the same kind are dropped, so queued duplicates are not handled
            // twice.
            this.messageHandler.removeMessages(msg.what);
        }
        return true;
    }

}
