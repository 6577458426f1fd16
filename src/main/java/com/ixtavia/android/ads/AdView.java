package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The banner a host puts in its layout, in code or in XML. While it is shown it asks for an ad,
 * flips each new ad in and asks again every REFRESH_MILLIS; while hidden it waits. The context must
 * be an Activity, and the publisher key is set with AdManager.setPublisherKey.
 */
public class AdView extends RelativeLayout
{
  /** Time between refreshes while the view is shown. */
  static final long REFRESH_MILLIS = 30000L;
  /** Seconds each ticker line or banner frame stays. */
  private static final int DISPLAY_SECONDS = 3;
  /** Dark, so that the white text of text ads stays readable. */
  private static final int BACKGROUND_COLOR = 0xFF1A3C6E;

  Context context;
  Handler handler;
  AdListener adListener;
  AdContentView contentView;
  /**
   * True from requestNewAd until applyAdContent finishes.
   */
  boolean isRequesting;
  /**
   * Set by refreshAd when a request is already running; requestNewAd clears it.
   */
  boolean refreshPending;
  /** Set when an ad comes back, before it is added and flipped in and contentView points at it. */
  boolean adReceived;

  private boolean isRefresh;
  private int windowVisibility = View.VISIBLE;
  private int adHeight;
  private WeakAdRefreshTask refreshTask;
  private WeakAdVisibilityTask visibilityTask;

  public AdView(Context context)
  {
    this(context, null, 0);
  }

  public AdView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public AdView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    // Bound to the looper of the constructing thread, so the view must be built on the UI thread.
    handler = new Handler();
    refreshTask = new WeakAdRefreshTask(this);
    visibilityTask = new WeakAdVisibilityTask(this);

    int width = AdManager.getScreenWidth(context);
    // Computed once here, so later size changes do not alter it.
    adHeight = DisplayUtils.getIconSizeForWidth(width, AdManager.getScreenHeight(context));
    AdBackgrounds.initBackgrounds(new Rect(0, 0, width, adHeight), context, BACKGROUND_COLOR);
  }

  public void setAdListener(AdListener listener)
  {
    adListener = listener;
  }

  public boolean hasAd()
  {
    return contentView != null;
  }

  /**
   * Starts a request on a worker thread. notifyOnFinish reports the result to onReceiveAd or
   * onFailedToReceiveAd; isRefresh reports a shown ad to the refresh callbacks.
   */
  void requestNewAd(boolean notifyOnFinish, boolean isRefresh)
  {
    refreshPending = false;
    isRequesting = true;
    this.isRefresh = isRefresh;
    // Each request gets a new thread.
    new Thread(new AdRequestTask(this, notifyOnFinish)).start();
  }

  /**
   * Called on the worker thread with what the server sent: the first ad that can be shown is
   * added and flipped in on the UI thread.
   */
  void applyAdContent(AdData[] ads)
  {
    AdData found = null;
    // The first Text or Banner ad wins. Null entries are skipped, and an empty array yields no ad.
    for (AdData ad : ads) {
      if (ad != null && (ad.getType() == AdType.Text || ad.getType() == AdType.Banner)) {
        found = ad;
        break;
      }
    }
    final AdData ad = found;
    if (ad != null) {
      adReceived = true;
      handler.post(new Runnable() {
        public void run() {
          AdContentView view = new AdContentView(context, ad, DISPLAY_SECONDS);
          if (ad.getType() == AdType.Text) {
            view.setBackgroundDrawable(AdBackgrounds.normalBackground);
          }
          addView(view, new LayoutParams(LayoutParams.FILL_PARENT, adHeight));
          new FlipAnimationRunnable(AdView.this, view).run();
        }
      });
    }
    // Posted after the add, on the same handler, so the listener runs once the view is added. The
    // argument is 0 when an ad was found and 1 when none was.
    if (isRefresh) {
      handler.post(new RefreshedAdNotifier(this, ad != null ? 0 : 1));
    }
    isRequesting = false;
  }

  /** Asks for a new ad, or after the running request, and plans the next refresh. */
  void refreshAd()
  {
    if (isRequesting) {
      refreshPending = true;
    } else {
      // Without an ad this is a first request, reported to onReceiveAd or onFailedToReceiveAd;
      // with one it is a refresh.
      requestNewAd(!hasAd(), hasAd());
    }
    // Removed first, so only one refresh is queued at a time.
    handler.removeCallbacks(refreshTask);
    handler.postDelayed(refreshTask, REFRESH_MILLIS);
  }

  /**
   * Refreshes while the view is shown and pauses while it is hidden. With requestNow, a shown view
   * without an ad, and with none on its way, asks for one at once.
   */
  void updateVisibility(boolean requestNow)
  {
    // isShown is false when the view is detached or any ancestor is hidden.
    boolean shown = isShown() && windowVisibility == View.VISIBLE;
    handler.removeCallbacks(refreshTask);
    // While hidden, nothing is re-posted until updateVisibility finds the view shown.
    refreshTask.paused = !shown;
    if (shown) {
      // Checks adReceived rather than hasAd, so an ad still on its way to the UI thread is not
      // requested twice.
      if (requestNow && !adReceived && !isRequesting) {
        requestNewAd(true, false);
      }
      handler.postDelayed(refreshTask, REFRESH_MILLIS);
    }
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // A view that is already shown asks for its first ad at once.
    updateVisibility(true);
  }

  /** Remembered from the calls, since a window that never reports VISIBLE counts as shown. */
  protected void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    windowVisibility = visibility;
    updateVisibility(true);
  }

  protected void onVisibilityChanged(View changedView, int visibility)
  {
    super.onVisibilityChanged(changedView, visibility);
    // also called from the super constructor, before the handler exists
    if (handler != null) {
      handler.post(visibilityTask);
    }
  }

  protected void onDetachedFromWindow()
  {
    // Stops refreshing; a later attach resumes it through updateVisibility.
    handler.removeCallbacks(refreshTask);
    refreshTask.paused = true;
    super.onDetachedFromWindow();
  }
}
