/*
 * Demo activity whose AdViewLayout comes from xml_layout; it looks the view up and registers
 * itself to log ad clicks and displays.
 */
package com.selrorio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class XmlLayout extends Activity implements AdViewInterface {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_layout);
        
       AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
       AdViewTargeting.setRunMode(AdViewTargeting.RunMode.TEST);
       // xml_layout must contain a view with this id that is an AdViewLayout, or the cast or the
       // next call fails.
       AdViewLayout adViewLayout= (AdViewLayout) findViewById(R.id.adview_ayout);
       adViewLayout.setAdViewInterface(this);//设置广告状况监听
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
