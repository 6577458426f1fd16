/*
 * Demo activity that creates an AdViewLayout in code and overlays it on the code2_layout content,
 * anchored to the bottom, with click and display events logged through AdViewInterface.
 */
package com.selrorio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CodeLayout2 extends Activity implements AdViewInterface {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code2_layout);
        
			AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
			AdViewLayout adViewLayout= new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
			adViewLayout.setAdViewInterface(this);//设置广告状况监听
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			// addContentView adds the ad next to the content set by setContentView instead of
			// replacing it, and WRAP_CONTENT with BOTTOM gravity keeps it at its own size at the
			// bottom of the content area.
			addContentView(adViewLayout, layoutParams);
		
       
    }
	//下面的方法用于实现AdViewInterface接口
	@Override
	public void onClickAd() {
		Log.i("AdViewSample", "onClickAd");
	}
	@Override
	public void onDisplayAd() {
		Log.i("AdViewSample", "onDisplayAd");
	}
}
