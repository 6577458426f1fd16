/*
 * Web view that loads an ad page and attaches the clients that track it. It turns on JavaScript, a
 * UTF-8 default text encoding, default caching and Back-key history navigation. Its active and
 * pendingStart flags start true and are cleared by those clients. A static slot holds one shared
 * instance, which callers set and read.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class AdWebView extends WebView {
    /**
     * The constructor does not set this; it stays null until setInstance is called.
     */
    private static AdWebView instance;
    boolean active = true;
    boolean pendingStart = true;

    public AdWebView(Context context, ProgressBar progressBar, String url, AdInfo adInfo) {
        super(context);

        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        loadUrl(url);

        setOnKeyListener(new BackKeyListener(this));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("utf-8");

        AdWebViewClient webViewClient = new AdWebViewClient(this, context, adInfo);
        AdWebChromeClient webChromeClient = new AdWebChromeClient(this, progressBar, context, adInfo);

        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static AdWebView getInstance() {
        return instance;
    }

    public static void setInstance(AdWebView webView) {
        instance = webView;
    }
}
