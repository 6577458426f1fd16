/*
 * Moves the title ticker forward: it shows texts[index] as its slide begins, and when the slide
 * ends it asks the ad to carry on from index + 1, so index 2 continues at 3. No wrapping is done
 * here.
 */
package com.ixtavia.android.ads;

import android.view.animation.Animation;

class TickerStepListener implements Animation.AnimationListener{
	   final TickerStepTask ticker;

	   TickerStepListener(TickerStepTask ticker) {
	      this.ticker = ticker;
	   }

	   public void onAnimationEnd(Animation animation) {
	      ticker.ad.cycleTexts(ticker.texts, ticker.index + 1);
	   }

	   public void onAnimationRepeat(Animation animation) {
	   }

	   public void onAnimationStart(Animation animation) {
	      ticker.ad.titleView.setText(ticker.texts[ticker.index]);
	   }
}
