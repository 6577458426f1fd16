/*
 * Demo activity that builds an AdViewLayout in code and appends it to a LinearLayout from
 * code_layout, logging the ad display and click events it receives through AdViewInterface.
 */
package com.selrorio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

public class CodeLayout extends Activity implements AdViewInterface {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_layout);
        
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adLayout);
        
        // If code_layout has no adLayout view, nothing is created and the screen shows no ad.
        if (linearLayout != null) {
			AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
			AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
			AdViewLayout adViewLayout= new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
			adViewLayout.setAdViewInterface(this);//设置广告状况监听
			linearLayout.addView(adViewLayout); //将AdViewLayout加入绑定到linearLayout中
			// Requests a redraw of the container after the view is added.
			linearLayout.invalidate();
		}
       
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
