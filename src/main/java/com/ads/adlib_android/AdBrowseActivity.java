/*
 * Shows a full-screen in-app browser: a thin progress bar, a row with an address field and a
 * search button, a WebView that takes the remaining height, and a bar of back, forward, refresh
 * and close buttons. onCreate builds that layout in code, hands the WebView's events to helper
 * objects and loads the "url" intent extra through navigateTo, which the search button also uses.
 * Button and bar images are read once from resources next to this class and kept in static fields
 * for later instances. onClick and onKeyDown turn presses into WebView history moves, a reload or
 * finish, and finish clears the WebView cache before closing.
 */
package com.ads.adlib_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

public class AdBrowseActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static image cache shared by every instance of this activity. onCreate loads each image only
	 * while its field is still null, so a load that yields null is tried again on the next launch;
	 * the back and forward images are package-private, so other classes in this package can read
	 * them.
	 */
	static Bitmap backButtonNormal;
	static Bitmap forwardButtonNormal;
	private static Bitmap refreshButtonNormal;
	private static Bitmap exitButtonNormal;
	private static Bitmap bottomBackground;
	private static Bitmap topBackground;
	private static Bitmap searchButtonNormal;
	static Bitmap backButtonSelect;
	static Bitmap forwardButtonSelect;
	
	/**
	 * Read from the "feeuri" intent extra in onCreate.
	 */
	String feedUri;
	String tag = "AdBrowseActivity";
	/**
	 * Ad id from the "adid" extra, or -1 when the intent has no such extra.
	 */
	int adId = -1;
    WebView webView;
	ProgressBar progressBar;
	QuickShortcut backButton;
	QuickShortcut forwardButton;
	private QuickShortcut refreshButton;
    private QuickShortcut exitButton;
	private QuickShortcut searchButton;
	private LinearLayout topBar;
	private LinearLayout bottomBar;
	EditText urlInput;
	private String initialUrl;
	/**
	 * Set to true only by finishFeed; it starts false on each new activity instance.
	 */
	boolean feedSent = false;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before setContentView, which onCreate calls near its end; Android throws if a
		// window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(backButtonNormal == null) {
			backButtonNormal = loadBitmap("back_normal.png");
		}
		if(backButtonSelect == null) {
			backButtonSelect = loadBitmap("back_select.png");
		}
		if(exitButtonNormal == null) {
		    exitButtonNormal = loadBitmap("exit_normal.png");
		}
		if(refreshButtonNormal == null) {
		    refreshButtonNormal = loadBitmap("refresh_normal.png");
		}
		if(forwardButtonNormal == null) {
		    forwardButtonNormal = loadBitmap("forward_normal.png");
		}
		if(forwardButtonSelect ==null) {
		    forwardButtonSelect = loadBitmap("forward_select.png");
		}

		if(bottomBackground == null) {
			bottomBackground = loadBitmap("bottom_bg.png");
		}
		if(topBackground == null) {
			topBackground = loadBitmap("top_bg.png");
		}

		if(searchButtonNormal == null) {
			searchButtonNormal = loadBitmap("searchbtn.png");
		}
		
		
		// Each view is created only while its field is null, so onCreate keeps any instance
		// already present; on a fresh activity all of them are null.
		if (webView == null) {
		    webView = new WebView(this);
		}
        WebSettings webSettings = webView.getSettings();

        int sdkVersion = Build.VERSION.SDK_INT;
        // Plugins are off at API level 7 and below and on at later levels.
        if (sdkVersion <= 7) {
            webSettings.setPluginsEnabled(false);
        } else {
            webSettings.setPluginsEnabled(true);
        }
        
        // JavaScript may run and open windows by itself, zoom controls are available, and file
        // access is turned off.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(false);
        
        // Downloads, page navigation, chrome callbacks and touches each go to a helper that is
        // given this activity.
        webView.setDownloadListener(new DownloadHandler(this));
        webView.setWebViewClient(new AdBrowseClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setOnTouchListener(new BrowserTouchListener(this));

        LinearLayout layout = new LinearLayout(this);
        layout.setFocusable(true);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        if (bottomBar == null) {
            bottomBar = new LinearLayout(this);
        }
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // The bottom bar is painted with the cached bitmap and padded 5 px at the sides and 10 px
        // at the top and bottom.
        bottomBar.setBackgroundDrawable(new BitmapDrawable(bottomBackground));
        bottomBar.setPadding(5, 10, 5, 10);
        
        if (topBar == null) {
            topBar = new LinearLayout(this);
        }
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        // The top bar spans the full width and is only as tall as its contents.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topBar.setLayoutParams(topParams);
        topBar.setBackgroundDrawable(new BitmapDrawable(topBackground));
        topBar.setPadding(5, 2, 5, 2);
        topBar.setGravity(Gravity.CENTER_HORIZONTAL);
        
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
        }
        // lets the default progress bar show determinate progress
        ReflectUtils.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(false));
        
        // Determinate mode with a range of 0 to 100; the secondary progress starts at 1 of that
        // 100.
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
        progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        progressBar.setMax(100);
        progressBar.setSecondaryProgress(1);
        if (urlInput == null) {
            urlInput = new EditText(this);
        }
        // The address field is 55 px high with weight 1 in the top row, and the params read back
        // below get margins of 5 px at the sides and 2 px at the top and bottom. The URI input
        // type asks for a keyboard suited to web addresses.
        urlInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 55, 1.0f));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) urlInput.getLayoutParams();
        params.setMargins(5, 2, 5, 2);
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // Shows the same "url" extra that is loaded at the end of onCreate.
        urlInput.setText(getIntent().getStringExtra("url"));
        urlInput.setOnKeyListener(new UrlKeyListener(this));
        
        if (searchButton == null) {
            searchButton = new QuickShortcut(this);
        }
        searchButton.setId(R.id.search_btn);
        // The search button sits to the right of the address field with weight 4 against the
        // field's weight 1, and both are FILL_PARENT wide.
        searchButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 4));
        LinearLayout.LayoutParams searchParams = (LinearLayout.LayoutParams) searchButton.getLayoutParams();
        searchParams.setMargins(5, 5, 5, 8);
        searchButton.setBackgroundDrawable(new BitmapDrawable(searchButtonNormal));
        searchButton.setOnClickListener(this);
        
        topBar.addView(urlInput);
        topBar.addView(searchButton);
        
        // One params object with weight 1 is shared by all four bottom buttons, so each gets an
        // equal share of the bar. layoutParams gives the WebView weight 1, so it takes the height
        // left after the progress bar and the two bars.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		1.0f);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		1.0f);
        
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.FILL_PARENT)
                );
        
        if (backButton == null) {
            backButton = new QuickShortcut(this);
        }
        backButton.setId(R.id.back_btn);
        backButton.setClickable(true);
        
        if (forwardButton == null) {
            forwardButton = new QuickShortcut(this);
        }
        forwardButton.setId(R.id.forward_btn);
        forwardButton.setClickable(true);
        
        if (refreshButton == null) {
            refreshButton = new QuickShortcut(this);
        }
        refreshButton.setId(R.id.refresh_btn);
        refreshButton.setClickable(true);
        
        if (exitButton == null) {
            exitButton = new QuickShortcut(this);
        }
        exitButton.setId(R.id.close_btn);
        exitButton.setClickable(true);

        
        backButton.setImageBitmap(backButtonNormal);
        forwardButton.setImageBitmap(forwardButtonNormal);
        refreshButton.setImageBitmap(refreshButtonNormal);
        exitButton.setImageBitmap(exitButtonNormal);
        
        // Back and forward start disabled because a new WebView has no history.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
        
        bottomBar.addView(backButton, buttonParams);
        bottomBar.addView(forwardButton, buttonParams);
        bottomBar.addView(refreshButton, buttonParams);
        bottomBar.addView(exitButton, buttonParams);
        bottomBar.setGravity(Gravity.CENTER);
        
        // Vertical order from top to bottom: a 15 px progress bar, the top bar, the WebView, then
        // the bottom bar.
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 15));
        layout.addView(topBar, tParams);
        layout.addView(webView, layoutParams);
        layout.addView(bottomBar, bottomParams);
        setContentView(layout);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        // navigateTo ignores a null or empty url, so without the extra the page stays blank.
        initialUrl = getIntent().getStringExtra("url");
        feedUri = getIntent().getStringExtra("feeuri");
        adId = getIntent().getIntExtra("adid",-1);
        navigateTo(initialUrl);
	
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Clears the cache, disk files included, and stops any load before the activity closes.
		// The close button and a back press with no history both end up here.
		webView.clearCache(true);
		webView.stopLoading();
	    super.finish();
	}
	
    /** The feed hit has been sent: it is sent once per activity. */
    static void finishFeed(AdBrowseActivity activity) {
        activity.feedSent = true;
    }

    final void navigateTo(String url) {
        if ("".equals(url) || url == null) return;

        // addresses without a scheme are opened over http
        if (url != null && url.length() > 0) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                webView.loadUrl(url);
            } else {
                url = "http://" + url;
                webView.loadUrl(url);
            }
        }
    }

    private static Bitmap loadBitmap(String bitmapName) {
    	// Decodes to RGB_565, 2 bytes per pixel with no alpha, and marks the pixels purgeable so
    	// the system may free them and decode them again from the shared input.
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	Bitmap bitmap = null;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// The name resolves against this class's package on the classpath, so the images must be
		// packaged beside it. The stream is closed after decoding, and a failure to close is only
		// printed.
		InputStream in = AdBrowseActivity.class.getResourceAsStream(bitmapName);
		bitmap = BitmapFactory.decodeStream(in, null, options);
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through page history, and only when there is none does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	public void onClick(View view) {
		// Dispatches on the ids assigned in onCreate. Back and forward do nothing when there is no
		// history, and search loads whatever is typed, following navigateTo's rules.
		switch(view.getId()) {
	
		case R.id.back_btn:
			if(webView.canGoBack()){
				webView.goBack();
			}
			break;
	    case R.id.forward_btn:
	    	if(webView.canGoForward()){
	    		webView.goForward();
	    	}
	    	break;
	    case R.id.refresh_btn:
	    	webView.reload();
	    	break;
	    case R.id.close_btn:
	    	finish();
	    	break;
	    case R.id.search_btn:
	    	navigateTo(urlInput.getText().toString());
	    	break;
		}
	}

}
