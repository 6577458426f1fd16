/*
 * Shows the sample's main screen with three buttons, each opening one of the ad-placement demo
 * activities: CodeLayout, CodeLayout2 or XmlLayout.
 */
package com.selrorio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AdViewSample extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        findViewById(R.id.btnCode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AdViewSample.this is needed because plain this inside the anonymous listener
				// refers to the OnClickListener, not to the Activity used as the Intent's Context.
				AdViewSample.this.startActivity(new Intent(AdViewSample.this,CodeLayout.class));
			}
		});
        
        findViewById(R.id.btnCode2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdViewSample.this.startActivity(new Intent(AdViewSample.this,CodeLayout2.class));
			}
		});
        
        findViewById(R.id.btnXml).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdViewSample.this.startActivity(new Intent(AdViewSample.this,XmlLayout.class));
			}
		});
       
    }
}
