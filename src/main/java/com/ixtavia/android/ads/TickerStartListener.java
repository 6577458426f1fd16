/*
 * When the ticker's animation starts, the ad's text is put into the title view; the animation's
 * end and repeat callbacks do nothing.
 */
package com.ixtavia.android.ads;

import android.view.animation.Animation;

class TickerStartListener implements Animation.AnimationListener {
	   final TickerStartTask ticker;

	   TickerStartListener(TickerStartTask ticker) {
	      this.ticker = ticker;
	   }

	   /**
	    * The single text slides in once; nothing follows it.
	    */
	   public void onAnimationEnd(Animation animation) {
	   }

	   public void onAnimationRepeat(Animation animation) {
	   }

	   public void onAnimationStart(Animation animation) {
	      // The text is filled in when the animation begins, not after it ends.
	      ticker.ad.titleView.setText(ticker.ad.adData.getText());
	   }
}
