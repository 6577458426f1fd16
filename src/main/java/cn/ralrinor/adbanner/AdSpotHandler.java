/*
 * Fills in one progress dot of an AdSpotView per message, and after the last dot stops the view's
 * timer and finishes its host Activity.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class AdSpotHandler extends Handler {

    AdSpotHandler(AdSpotView spotView) {
        this.spotView=spotView;
    }

    @Override
    public void handleMessage(Message msg) {
      	super.handleMessage(msg);
        // The bounds check keeps ticks that arrive after the end from indexing past the array; a
        // missing filled bitmap just leaves the dot as it was.
        if ((this.index < this.spotView.imageViews.length) && (this.spotView.filledDotImage != null))
        	this.spotView.imageViews[this.index].setImageBitmap(this.spotView.filledDotImage);
        this.index = (1 + this.index);
        // index only grows and is never reset, so with five dots the fifth message ends the
        // Activity; the view's context must be an Activity or the cast fails.
        if (this.index >= this.spotView.imageViews.length) {
            if (this.spotView.timer != null)
            	this.spotView.timer.cancel();
        	this.spotView.timer= null;
        	((Activity)this.spotView.context).finish();
        }
    }

    final AdSpotView spotView;
    int index;
}
