/*
 * Builds one ad's on-screen view inside a RelativeLayout and handles its input. The constructor
 * picks a banner layout (a frame animation over the banner background) or an image layout (icon,
 * hidden progress bar, title), then adds a logo to non-banner views. trackImpression starts text
 * cycling or banner frames and an impression thread. Touch, trackball and key events all go
 * through setPressed and onPressReleased, which swap backgrounds and, on release, either animate
 * the icon or open the target URL. The pressing flag is set on release and blocks further presses.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AdContentView extends RelativeLayout
{
  /**
   * Spacing in pixels. It starts at 2, is replaced by the icon-centering margin in
   * buildImageLayout, and is read afterwards when the logo is placed.
   */
  private int margin;
  /**
   * Background held while pressed so that setPressed(false) can put it back; it is captured again
   * on each press.
   */
  private Drawable savedBackground;

  AdData adData;
  TextView titleView;
  private TextView logoView;

  ImageView imageView;
  ProgressBar progressBar;
  private FrameAnimationView animationView;
  /**
   * Milliseconds each ticker text stays up before cycleTexts posts the next step; set from the
   * constructor's duration in seconds.
   */
  long displayDuration = 1000L;
  long slideDuration = 1000L;

  /**
   * True only for Banner ads; it decides which layout is built and whether a logo is added.
   */
  private boolean isBanner = false;
  
  Context context = null;
  /**
   * Set to true by the first release that onPressReleased handles; while it is true,
   * setPressed(true) is ignored and later releases do nothing.
   */
  boolean pressing;

  /**
   * duration is in seconds. A null ad gives a view with no layout that is neither focusable nor
   * clickable, but it still gets the logo because isBanner stays false.
   */
  public AdContentView(Context context, AdData ad, int duration)
  {
    super(context);
    this.context = context;
    adData = ad;
    progressBar = null;
    pressing = false;
    margin = 2;

    if (ad != null)
    {
      setFocusable(true);
      setClickable(true);

      if (ad.getType() == AdType.Banner) {
        isBanner = true;
        // Converts seconds to milliseconds, with values below 1 falling back to one second: 5
        // gives 5000, while 0 or -3 gives 1000.
        displayDuration = (duration < 1) ? 1000 : (duration * 1000);
  	    buildBannerLayout();

      } else {
        isBanner = false;
        displayDuration = (duration < 1) ? 1000 : (duration * 1000);
        
        buildImageLayout();
      }
    }
    
    // Runs after the layout builders so the logo's margin uses the value buildImageLayout
    // computed; banner views get no logo.
    if (!isBanner) {
      if ( AdBackgrounds.logoBitmap != null ) {
          
        final ImageView logoImageView = new ImageView(context);
        logoImageView.setImageBitmap(AdBackgrounds.logoBitmap);
        
        final RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(AdBackgrounds.logoBitmap.getWidth(), AdBackgrounds.logoBitmap.getHeight());
        // Only the right and bottom margins are set, keeping the logo inset from the bottom-right
        // corner.
        logoParams.setMargins(0,  0, margin, margin);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        logoImageView.setLayoutParams(logoParams);

        addView(logoImageView);

      } else {
        logoView = new TextView( context );
        logoView.setGravity( Gravity.RIGHT );
        logoView.setText( "\uff34\uff29\uff2e\uff2d\uff2f\uff2f" );
        logoView.setTypeface(AdBackgrounds.bodyTypeface);
        logoView.setTextColor( AdBackgrounds.textColor );
        logoView.setTextSize(AdBackgrounds.bodySize);
        logoView.setId(3);
        RelativeLayout.LayoutParams logoTextParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        logoTextParams.setMargins(0, 0, 0, 0);
        logoTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoView.setLayoutParams(logoTextParams);
        
        addView(logoView);
      }
    }  
    
    return;
  }

  /**
   * Assembles a vertical box holding the banner image, up to three single-line texts and then the
   * call button. callDialog and its texts array must be non-null, because the texts are walked
   * with a for-each loop. The box is returned without being added to this layout.
   */
  final View buildCallDialogView(AdCallDialog callDialog)
  {
    LinearLayout vBox = new LinearLayout(context);
    vBox.setOrientation(LinearLayout.VERTICAL);
    vBox.setBackgroundColor(callDialog.getBackgroundColor());
    LinearLayout.LayoutParams vboxParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    vBox.setLayoutParams(vboxParams);

    ImageView bannerView = new ImageView(context);
    bannerView.setId(1001);
    LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
    bannerView.setLayoutParams(bannerParams);
    // The banner keeps its aspect ratio (adjustViewBounds) and stays between 100 and 150 dp tall.
    bannerView.setMaxHeight(DisplayUtils.dpToPx(context, 150.0F));
    bannerView.setMinimumHeight(DisplayUtils.dpToPx(context, 100.0F));
    bannerView.setAdjustViewBounds(true);
    bannerView.setImageDrawable(callDialog.getDialogBanner());
    vBox.addView(bannerView);

    LinearLayout textLayout = new LinearLayout(context);
    textLayout.setId(1002);
    textLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    textLayoutParams.setMargins(DisplayUtils.dpToPx(context, 15.0F), DisplayUtils.dpToPx(context, 4.0F), DisplayUtils.dpToPx(context, 15.0F), DisplayUtils.dpToPx(context, 4.0F));
    textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    textLayout.setLayoutParams(textLayoutParams);
    String[] callDialogTexts = callDialog.getDialogTexts();
    int i = 0;
    LinearLayout.LayoutParams internalLayoutParams;
    // show at most three lines of text
    for (String str : callDialogTexts)
    {
      // The counter rises before the test, so the fourth entry stops the loop: five texts give
      // three lines, and an empty array gives none.
      i++;
      if (i > 3) {
        break;
      }

      TextView view = new TextView(context);
      view.setSingleLine(true);
      view.setEllipsize(TextUtils.TruncateAt.END);
      view.setTextColor(callDialog.getTextColor());      
      view.setText(str);
      internalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      textLayout.addView(view, internalLayoutParams);
    }
    vBox.addView(textLayout);
    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    buttonParams.gravity = Gravity.CENTER;
    buttonParams.bottomMargin = DisplayUtils.dpToPx(context, 2.0F);
    // A supplied button drawable becomes an image capped at 50 dp tall; otherwise a Button with
    // fixed text is used. Either way the button gets id 1003.
    if (callDialog.getDialogButton() != null) {
      ImageView dialogButton = new ImageView(context);
      dialogButton.setId(1003);
      dialogButton.setLayoutParams(buttonParams);
      dialogButton.setMaxHeight(DisplayUtils.dpToPx(context, 50.0F));
      dialogButton.setAdjustViewBounds(true);
      dialogButton.setImageDrawable(callDialog.getDialogButton());
      vBox.addView(dialogButton);
    } else {
      Button button = new Button(context);
      button.setId(1003);
      button.setLayoutParams(buttonParams);
      button.setText("拨打电话");
      vBox.addView(button);
    }
    return vBox;
  }

  /**
   * Schedules the next ticker step at or after currentIndex. An index past the end wraps to 0
   * (length 3 with index 3 restarts at 0), null entries are skipped by recursing to the next
   * index, and an empty array schedules nothing. The step runs displayDuration milliseconds later.
   */
  final void cycleTexts(String[] texts, int currentIndex)
  {
    if (texts.length > 0)
    {
      if (currentIndex >= texts.length) {
        cycleTexts(texts, 0);
      }
      else if (texts[currentIndex] == null) {
        cycleTexts(texts, currentIndex + 1);
      }
      else
        postDelayed(new TickerStepTask(this, texts, currentIndex), displayDuration);
    }
  }

  private void buildImageLayout()
  {
    if (adData != null) {
      Bitmap icon = adData.getIcon();
	  if (icon != null) {
		  
		int height = AdManager.getScreenHeight(context);
	    int width = AdManager.getScreenWidth(context);
	    // Centers the icon in the slot size for this width: width 480 gives a 75 px slot, so a 61
	    // px tall icon gets (75 - 61) / 2 = 7 px of margin on the top, bottom and left.
	    margin = (DisplayUtils.getIconSizeForWidth(width, height)-icon.getHeight())/2;
	    
	    imageView = new ImageView(context);
	    imageView.setImageBitmap(icon);
	    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(icon.getWidth(), icon.getHeight());
	    iconParams.setMargins(margin, margin, 0, margin);
	    imageView.setLayoutParams(iconParams);
	    imageView.setId(1);
	    addView(imageView);
	    
	    // The spinner reuses the icon's layout params so it covers the same area; it starts
	    // invisible.
	    progressBar = new ProgressBar(context);
	    progressBar.setIndeterminate(true);
	    progressBar.setId(1);
	    progressBar.setLayoutParams(iconParams);
	    progressBar.setVisibility(View.INVISIBLE);	    
	    addView(progressBar);
	  }
      
      titleView = new TextView(context);
	  titleView.setTypeface(AdBackgrounds.titleTypeface);
	  titleView.setTextColor(AdBackgrounds.textColor);
	  titleView.setTextSize(AdBackgrounds.titleSize);
	  titleView.setId(2);
      RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
  	  // The title is placed to the right of the icon, view id 1.
  	  if (icon != null) 
  		textViewParams.addRule(RelativeLayout.RIGHT_OF, 1);
	  // Uses the same margin as the icon, so with no icon the margin stays at the constructor's 2.
	  textViewParams.setMargins(margin, margin, margin, margin);
	  textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      titleView.setLayoutParams(textViewParams);
      addView(titleView);
	}    
  }
  
  private void buildBannerLayout()
  {
    if (adData != null) {
  	  // The banner layout is a frame animation view over the banner drawable, which is set as this
  	  // view's background; trackImpression starts the frames later.
  	  animationView = new FrameAnimationView(this, context);
      addView(animationView);
	  setBackgroundDrawable(adData.getBanner());

	}
  }

  /**
   * Handles a completed press at most once per view, because later calls return early while
   * pressing stays set. With an icon it runs a grow-then-shrink animation and posts
   * PressFinishTask; without an icon it opens the target URL right away.
   */
  private void onPressReleased()
  {
    if (adData != null) {
      if (isPressed()) {
        setPressed(false);

        if (!pressing) {
          pressing = true;

          if (imageView != null) {
            AnimationSet animSet = new AnimationSet(true);

            // The pivot is the icon's center, so the icon scales in place.
            float pX = imageView.getWidth() / 2f;
            float pY = imageView.getHeight() / 2f;

            ScaleAnimation grow = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, pX, pY);
            grow.setDuration(200L);

            animSet.addAnimation(grow);

            // Starts when the 200 ms grow ends and runs 299 ms, shrinking from 1.2 to near zero;
            // the two parts last 499 ms in total.
            ScaleAnimation shrink = new ScaleAnimation(1.2F, 0.001F, 1.2F, 0.001F, pX, pY);
            shrink.setDuration(299L);
            shrink.setStartOffset(200L);
            
            shrink.setAnimationListener(new PressAnimationListener(this));

            animSet.addAnimation(shrink);
            // Posted at 500 ms, just after the 499 ms animation set ends.
            postDelayed(new PressFinishTask(this), 500L);

            imageView.startAnimation(animSet);
          }
          else
          {
            openTargetUrl();
          }
        }
      }
    }
  }

  protected AdData getAdData()
  {
    return adData;
  }

  public void showAd()
  {
    // post queues the task on this view's message queue, so it runs later on the UI thread.
    post(new ShowAdTask(this));
  }

  public void hideAd()
  {
    post(new HideAdTask(this));
  }

    /**
     * adData must be non-null here. A null or empty URL does nothing; otherwise the click is
     * handled on a new AdClickThread rather than the calling thread.
     */
    public void openTargetUrl()
    {
      String url = adData.getTargetUrl();

      if ((url != null) && (!url.equals(""))) {
        new AdClickThread(this, url).start();
      }
    }

    /**
     * Tracks a press by touch. A down event presses the view. Moving outside its bounds (its own
     * coordinates, 0 to width and 0 to height) unpresses it, and moving back presses it again. An
     * up event while still pressed triggers onPressReleased, and a cancel unpresses. The event is
     * always passed on to the superclass.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
      int action = motionEvent.getAction();

      if (action == MotionEvent.ACTION_DOWN) {
          setPressed(true);
      } else if (action == MotionEvent.ACTION_MOVE) {
          float x = motionEvent.getX();
          float y = motionEvent.getY();
          int left = 0;
          int top = 0;
          int right = getWidth();
          int bottom = getHeight();

          if ((x < left) || (x > right) || (y < top) || (y > bottom))
              setPressed(false);
          else
              setPressed(true);
      }
      else if (action == MotionEvent.ACTION_UP) {
          if (isPressed()) {
              onPressReleased();
          }
          // Clears the pressed state in every case, including when the finger was lifted outside
          // the view.
          setPressed(false);
      }
      else if (action == MotionEvent.ACTION_CANCEL) {
          setPressed(false);
      }
      return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * A trackball down event presses the view; an up event triggers the release only when this
     * view has focus.
     */
    public boolean dispatchTrackballEvent(MotionEvent motionEvent)
    {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          setPressed(true);
      } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          if (hasFocus()) {
              onPressReleased();
          }
          setPressed(false);
      }
      return super.onTrackballEvent(motionEvent);
    }

    /**
     * Starts the ad's live behavior for its type, then starts an ImpressionTrackingThread whenever
     * there is ad data. Text ads with extra texts cycle through them, text ads without extras
     * start the plain ticker, and banners play their frames.
     */
    public void trackImpression()
    {
      if (adData != null) {

          if (adData.getType() == AdType.Text) {

              if (adData.getTexts() != null) {
                  int length = adData.getTexts().length;

                  if (length > 0) {
                      // The main text goes first, followed by the extras: text "A" with texts
                      // ["B","C"] gives ["A","B","C"]. An empty extras array starts no ticker at
                      // all.
                      String[] tickerTexts = new String[length + 1];
                      tickerTexts[0] = adData.getText();

                      for (int i = 0; i < length; i++) {
                          tickerTexts[(i + 1)] = adData.getTexts()[i];
                      }

                      // The first step is posted at once, not after displayDuration.
                      post(new TickerStepTask(this, tickerTexts, 0));
                  }
              }
              else {
                  post(new TickerStartTask(this));
              }
          }
          else if ((adData.getType() == AdType.Banner) && 
          (animationView != null)) {
              animationView.playFrames();
          }

          new ImpressionTrackingThread(this).start();
        }
     }

  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
  {
      super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

      // Focus swaps between the highlight and normal backgrounds, replacing whatever background
      // was set before.
      if (gainFocus)
          setBackgroundDrawable(AdBackgrounds.highlightBackground);
      else
          setBackgroundDrawable(AdBackgrounds.normalBackground);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
      // Enter and D-pad center act like a touch down.
      if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
          setPressed(true);
      }
      return super.onKeyDown(keyCode, event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
      // Only Enter and D-pad center count as a release, and onPressReleased acts only if the view
      // is still pressed; any key up clears the pressed state.
      if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
          onPressReleased();
      }
      setPressed(false);
      return super.onKeyUp(keyCode, event);
  }

  /**
   * Swaps in the selected background on press and puts the saved one back on release. A press
   * request while pressing is set is dropped. A call that would not change the pressed state does
   * nothing, so repeated presses cannot overwrite the saved background.
   */
  public void setPressed(boolean pressed)
  {
      
      if ((pressed) && (pressing)) {
          return;
      }
      
      if (isPressed() != pressed)
      {
          Drawable newBack = AdBackgrounds.normalBackground;

          if (pressed) {
              savedBackground = getBackground();
              newBack = AdBackgrounds.selectedBackground;
          }
          else
          {
              newBack = savedBackground;
          }

          setBackgroundDrawable(newBack);
          super.setPressed(pressed);
          invalidate();
      }
  }
}
