/*
 * Keeps SDK-wide settings in static fields, filled by init or the individual setters, and starts
 * the full-screen ad. ShowAd records the caller's listener and starts an AdActivityOpener on a new
 * thread unless adShowing is set. AdSpotActivity.onDestroy clears adShowing for its SHOWAD mode
 * and then calls onAdActivityFinished on the listener stored here, which closes the cycle so
 * another ad can be opened.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;

public class AdManager
{
    static String appId = null;

    static String appSecret = null;

    static int refreshSeconds;

    static int closeDelay;

    static int spotWidth; // 广告展示区域宽度

    static int spotHeight; // 广告展示区域高度

    static boolean debug;

    /**
     * Shared ad data that AdSpotActivity.showAdSpot hands to AdSpotView; ShowAd clears it if
     * starting the opener thread throws.
     */
    static AdInfo info = null;

    /**
     * Public and not synchronized; ShowAd reads it and AdSpotActivity.onDestroy writes false.
     */
    public static boolean adShowing = false;

    static AdActivityListener listener;

    public static String getAppId()
    {
        return appId;
    }

    public static void setAppId(String appId)
    {
        AdManager.appId = appId;
    }

    public static String getAppSecret()
    {
        return appSecret;
    }

    public static void setAppSecret(String appSecret)
    {
        AdManager.appSecret = appSecret;
    }

    public static int getRefreshSeconds()
    {
        return refreshSeconds;
    }

    public static void setRefreshSeconds(int refreshSeconds)
    {
        AdManager.refreshSeconds = refreshSeconds;
    }

    public static int getCloseDelay()
    {
        return AdManager.closeDelay;
    }

    public static void setCloseDelay(int delay)
    {
        AdManager.closeDelay = delay;
    }

    public static int getSpotWidth()
    {
        return spotWidth;
    }

    public static void setSpotWidth(int spotWidth)
    {
        AdManager.spotWidth = spotWidth;
    }

    public static int getSpotHeight()
    {
        return spotHeight;
    }

    public static void setSpotHeight(int spotHeight)
    {
        AdManager.spotHeight = spotHeight;
    }

    public static boolean isDebug()
    {
        return debug;
    }

    public static void setDebug(boolean debug)
    {
        AdManager.debug = debug;
    }

    public static void ShowAd(Activity activity, AdActivityListener listener)
    {
        // Stored before the showing check, so even a call that opens nothing replaces the listener
        // that onDestroy will later notify.
        AdManager.listener = listener;
        try
        {
            if (( false == adShowing ))
            {
                new Thread(new AdActivityOpener(activity, listener)).start();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // Only failures while creating or starting the thread land here. Exceptions thrown
            // inside the opener occur on the new thread and are not caught by this block.
            info = null;
        }
    }

    /**
     * 初始化广告参数
     * 
     * @param appId
     * @param appSecret
     * @param spotWidth
     *            预期的广告展示区域宽度
     * @param spotHeight
     *            预期的广告展示区域的高度
     * @param refreshSeconds
     *            定时获取数据的间隔时间
     * @param closeDelay
     *            广告的默认展示时间
     * @param debugInTest
     *            设为true时，使用测试用的appId和appSecret，发布应用请设置成false
     */
    public static void init(String appId, String appSecret, int spotWidth, int spotHeight, int refreshSeconds,
            int closeDelay, boolean debugInTest)
    {
        setAppId(appId);
        setAppSecret(appSecret);
        setRefreshSeconds(refreshSeconds);
        setCloseDelay(closeDelay);
        setSpotWidth(spotWidth);
        setSpotHeight(spotHeight);
        setDebug(debugInTest);

        // debug模式
        if (isDebug())
        {
            // Runs after the plain setters so that debug mode overwrites whatever appId and
            // appSecret the caller passed.
            setAppId("debug00001");
            setAppSecret("debugdebug");
        }
    }
}
