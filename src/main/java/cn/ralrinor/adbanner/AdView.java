/*
 * Provides an embeddable banner that reads optional style attributes, fetches or polls ads while
 * its window is visible, and swaps in one of three child views by ad kind.
 * onWindowVisibilityChanged starts a refresh when the window becomes visible and no poller exists,
 * and interrupts the poller when it is hidden. The three layout methods each build a new child
 * from adInfo and the stored style strings, then replace the current child, optionally animating
 * the old one out. The style setters only store strings; they take effect when the next child is
 * built.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * 这是一个广告view，用于嵌入开发者自己应用的界面中。<br/>
 * 
 * 【支持的XML参数】： <br/>
 * <br/>
 * "singleLine" <br/>
 * "textColor" <br/>
 * "backgroundColor" <br/>
 * "backgroundTransparent" <br/>
 * <br/>
 * 
 */
public class AdView extends RelativeLayout
{
    /**
     * Set to true when visibility or startRefresh starts polling, and set to false whenever the
     * window is hidden.
     */
    boolean visible = false;

    AdInfo adInfo;

    ImageTextBannerView textAdView = null;

    BannerView imageAdView = null;

    TextBannerView bannerView = null; 

    String textColor = null;

    String backgroundColor = null;

    String backgroundTransparent = null;

    String singleLine = null;

    /**
     * Null whenever no poller runs; onWindowVisibilityChanged and refresh compare it with null to
     * avoid starting a second one.
     */
    AdViewPollingThread refreshThread;

    Handler handler = null;

    boolean adLoaded = false;

    AdViewListener listener = null;

    /**
     * refresh does nothing unless this is true and clears it after one pass.
     */
    boolean needsRefresh = false;

    /**
     * @param context
     * @param attrs
     */
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        AdLogger.info("AdView Create", "AdView Create with attrs.");
        // Views created from code pass null attrs and keep every style field null.
        if (null != attrs)
        {
            try
            {
                // Attributes are looked up in the host application's own resource namespace, built
                // from its package name.
                String ns = "http://schemas.android.com/apk/res/" + context.getPackageName();
                // 是否单行显示
                String singleLine = attrs.getAttributeValue(ns, "singleLine");
                if (null != singleLine)
                {
                    this.singleLine = singleLine;
                }
                // 字体颜色
                String text_color = attrs.getAttributeValue(ns, "textColor");
                if (null != text_color)
                {
                    this.textColor = text_color;
                }
                // 背景颜色
                String background_color = attrs.getAttributeValue(ns, "backgroundColor");
                if (null != background_color)
                {
                    this.backgroundColor = background_color;
                }
                // 背景透明度
                String transp = attrs.getAttributeValue(ns, "backgroundTransparent");
                if (null != transp)
                {
                    this.backgroundTransparent = transp;
                }
            } catch (Exception e)
            {
            }
        }
        // Created in the constructor, so the handler is tied to the looper of the thread that
        // builds the view.
        handler = new AdViewHandler(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        AdLogger.info("onWindowVisibilityChanged", "visibility:" + visibility);
        // The refreshThread check keeps a second VISIBLE event from starting another poller while
        // one is running.
        if (visibility == View.VISIBLE && refreshThread == null)
        {
            visible = true;
            startRefresh();
        }
        if (visibility != View.VISIBLE)
        {
            visible = false;
            try
            {
                // The field is cleared before the interrupt. If no poller exists, thread is null
                // and interrupt throws, which the empty catch absorbs, so hiding twice is
                // harmless.
                Thread thread = refreshThread;
                refreshThread = null;
                thread.interrupt();
            } catch (Exception e)
            {}
            AdLogger.info("onWindowVisibilityChanged", "cancel the timer");
        }
        super.onWindowVisibilityChanged(visibility);
    }

    // 开始刷新广告
    protected void startRefresh()
    {
        // The else-if is the exact complement, so adLoaded ends up true for any status other than
        // -9.
        if (AdUtils.getAdStatus(getContext()) == -9)
        {
            adLoaded = false;
        } else if (AdUtils.getAdStatus(getContext()) != -9)
        {
            // 加载成功
            adLoaded = true;
        }

        // 尚未加载广告，获取广告
        if (!adLoaded)
        {
            // When nothing is loaded only the fetch task runs and no poller starts. refreshThread
            // stays null, so the next VISIBLE event or refresh call tries again.
            new Thread(new AdViewFetchTask(this)).start();
        }

        // 计算刷新时间
        if (adLoaded)
        {
            visible = true;
            refreshThread = new AdViewPollingThread(this);
            refreshThread.start();
        }
    }

    // 布局文字广告
    final void layoutTextAd()
    {
        // The style values are applied before build and initAnimations so that the new view is
        // built with them.
        bannerView = new TextBannerView(getContext(), adInfo);

        // 设置字体颜色
        bannerView.setTextColorValue(textColor);
        bannerView.setBgColorValue(backgroundColor);
        bannerView.setAlphaValue(backgroundTransparent);
        bannerView.build();
        bannerView.initAnimations();

        // With one existing child it is replaced, and with none the banner is added. If the text
        // is empty, or more than one child exists, nothing is added and the old view stays.
        if (getChildCount() == 1 && adInfo.getText() != null
                && adInfo.getText().length() > 0)
        {
            removeAllViews();
            addView(bannerView);
            setVisibility(View.VISIBLE);
        } else if (getChildCount() == 0 && adInfo.getText() != null
                && adInfo.getText().length() > 0)
        {
            addView(bannerView);
            setVisibility(View.VISIBLE);
        }
        // The height is set only once the banner is attached. 23 dp becomes pixels with rounding:
        // density 1.5 gives 35 and density 2.0 gives 46.
        if (bannerView.getParent() == this)
        {
            ((LayoutParams)bannerView.getLayoutParams()).height = (int) (23 * getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    // 布局图文|图片广告
    final void layoutImageAd()
    {
        // Once the new child is placed, its height is set to 50 dp, rounded to pixels; density 2.0
        // gives 100.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        params.addRule(CENTER_IN_PARENT);
        textAdView = new ImageTextBannerView(getContext(), adInfo);

        // 设置字体颜色
        textAdView.setTitleColorCode(textColor);
        textAdView.setBgColorValue(backgroundColor);
        textAdView.setAlphaValue(backgroundTransparent);
        textAdView.build();
        textAdView.initAnimations();

        if (getChildCount() == 1)
        {
            // Any value other than "0" to "3" after trimming falls back to 0. For example " 2 "
            // gives 2 and "5" gives 0.
            String type = AdUtils.getAnimationType(getContext()).toString().trim();
            int animationType;
            if ("0".equals(type) || "1".equals(type) || "2".equals(type)
                    || "3".equals(type))
            {
                animationType = Integer.parseInt(type);
            } else
            {
                animationType = 0;
            }
            switch (animationType)
            {
            // 无 动画效果
                case 0:
                    // Case 0 removes everything first, so the new view becomes the only child.
                    removeAllViews();
                    addView(textAdView, params);
                    setVisibility(View.VISIBLE);
                    break;
                // 向下移出
                case 1:

                    // In cases 1 to 3 the new view is added after the old one, so the old view is
                    // still at index 0 when the animation starts on it and it is then removed.
                    addView(textAdView, params);
                    setVisibility(View.VISIBLE);

                    AnimationSet animSet = new AnimationSet(true);
                    // Moves the old view from 0 to 1 absolute pixel horizontally and from 0 to the
                    // full parent height vertically, so it slides down over 1000 ms.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f);

                    animation.setDuration(1000);

                    animSet.setFillAfter(true);
                    animSet.setFillBefore(false);

                    animSet.addAnimation(animation);
                    getChildAt(0).startAnimation(animSet);
                    removeView(getChildAt(0));
                    break;

                // 向右移出
                case 2:

                    addView(textAdView, params);
                    setVisibility(View.VISIBLE);

                    AnimationSet animSetPass = new AnimationSet(true);
                    // Moves the old view horizontally by the full parent width and vertically by
                    // at most 1 pixel, so it slides right.
                    TranslateAnimation animationpass = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 1.0f);

                    animationpass.setDuration(1000);

                    animSetPass.setFillAfter(true);
                    animSetPass.setFillBefore(false);

                    animSetPass.addAnimation(animationpass);
                    getChildAt(0).startAnimation(animSetPass);
                    removeView(getChildAt(0));
                    break;
                // alpha变换效果
                case 3:
                    addView(textAdView, params);
                    setVisibility(View.VISIBLE);

                    AnimationSet animSetAlpha = new AnimationSet(true);
                    // Fades the old view from fully opaque to transparent over 500 ms.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(500);
                    animSetAlpha.addAnimation(alphaAnimation);
                    getChildAt(0).startAnimation(animSetAlpha);
                    removeView(getChildAt(0));
                    this.setVisibility(View.VISIBLE);
                    break;
            }

        } else if (getChildCount() == 0)
        {
            addView(textAdView, params);
            setVisibility(View.VISIBLE);
        }

        ((LayoutParams)textAdView.getLayoutParams()).height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
    }

    // 布局动画广告
    final void layoutBannerAd()
    {
        // The image banner receives only the transparency setting; textColor and backgroundColor
        // are not applied to it.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        params.addRule(CENTER_IN_PARENT);
        imageAdView = new BannerView(getContext(), adInfo);
        imageAdView.setAlphaValue(backgroundTransparent);
        imageAdView.build();

        if (getChildCount() == 1)
        {
            // Uses the same fallback as layoutImageAd: anything outside "0" to "3" becomes 0.
            String type = AdUtils.getAnimationType(getContext()).toString().trim();
            int animationType;
            if ("0".equals(type) || "1".equals(type) || "2".equals(type)
                    || "3".equals(type))
            {
                animationType = Integer.parseInt(type);
            } else
            {
                animationType = 0;
            }
            switch (animationType)
            {
                // 无 动画效果
                case 0:
                    // As in layoutImageAd, only case 0 removes everything before adding the new
                    // view, and the new child then gets a 50 dp height.
                    removeAllViews();
                    addView(imageAdView, params);
                    setVisibility(View.VISIBLE);
                    break;
                // 向下移出
                case 1:

                    addView(imageAdView, params);

                    AnimationSet animSet = new AnimationSet(true);
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f);

                    animation.setDuration(1000);

                    animSet.setFillAfter(true);
                    animSet.setFillBefore(false);

                    animSet.addAnimation(animation);
                    getChildAt(0).startAnimation(animSet);
                    removeView(getChildAt(0));
                    setVisibility(View.VISIBLE);
                    break;

                // 向右移出
                case 2:

                    addView(imageAdView, params);

                    AnimationSet animSetPass = new AnimationSet(true);
                    TranslateAnimation animationpass = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 1.0f);

                    animationpass.setDuration(1000);

                    animSetPass.setFillAfter(true);
                    animSetPass.setFillBefore(false);

                    animSetPass.addAnimation(animationpass);
                    getChildAt(0).startAnimation(animSetPass);
                    removeView(getChildAt(0));
                    setVisibility(View.VISIBLE);
                    break;
                // alpha变换效果
                case 3:
                    addView(imageAdView, params);
                    setVisibility(View.VISIBLE);

                    AnimationSet animSetAlpha = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(500);
                    animSetAlpha.addAnimation(alphaAnimation);
                    getChildAt(0).startAnimation(animSetAlpha);
                    removeView(getChildAt(0));
                    setVisibility(View.VISIBLE);
                    break;
            }

        } else if (getChildCount() == 0)
        {
            addView(imageAdView, params);
            setVisibility(View.VISIBLE);
        }

        ((LayoutParams)imageAdView.getLayoutParams()).height = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 刷新广告，仅在需要刷新时重新开始刷新。
     */
    public void refresh()
    {
        // refresh acts only when needsRefresh is set. A running poller with a loaded ad is stopped
        // and restarted, and an unloaded ad triggers startRefresh. A loaded ad with no poller is
        // left as is; in every case the flag is cleared.
        if (needsRefresh)
        {
            if (refreshThread != null && adLoaded)
            {
                // The field is cleared before the interrupt so that startRefresh can assign a new
                // poller.
                Thread thread = refreshThread;
                refreshThread = null;
                thread.interrupt();
                startRefresh();
            } else if (!adLoaded)
            {
                startRefresh();
            }
            needsRefresh = false;
        }
    }

    /**
     * 设置监听器，用于接收广告的事件消息。
     * 
     * @param listener
     */
    public void setAdViewListener(AdViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * 设置背景颜色，这里的“颜色”是完整的alpha-red-green-blue(AARRGGBB)的表示。
     */
    @Override
    public void setBackgroundColor(int color)
    {
        // Does not call the superclass, so the layout's own background stays as it was; the value
        // is stored for the next child. %08x writes all 32 bits, for example 0x80FF0000 gives
        // "#80ff0000".
        backgroundColor = String.format("#%08x", color);
    }

    /**
     * 设置背景透明度。
     */
    public void setBackgroundTransparent(int transparency)
    {
        // Stored as decimal text; 128 becomes "128" and is passed to the next child through
        // setAlphaValue.
        this.backgroundTransparent = String.valueOf(transparency);
    }

    /**
     * 是否在一行显示。
     */
    public void setSingleLine(boolean on)
    {
        // Stored as "true" or "false", the same form the singleLine XML attribute supplies.
        singleLine = String.valueOf(on);
    }

    /**
     * 设置文字颜色，这里的“颜色”是完整的alpha-red-green-blue(AARRGGBB)的表示。
     */
    public void setTextColor(int color)
    {
        // Formatted like setBackgroundColor; 0xFF000000 gives "#ff000000", used when the next text
        // or image banner is built.
        textColor = String.format("#%08x", color);
    }
}
