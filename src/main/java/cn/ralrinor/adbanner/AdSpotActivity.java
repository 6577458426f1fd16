/*
 * Serves several screens from one activity, chosen in onCreate by the Intent action: the spot ad
 * view, an ad web view, a download list read from shared preferences, an install hand-off, ad-wall
 * web pages, and opening the current ad's address. The action is kept in a field so that
 * onDestroy, onRestart and onStop can run cleanup for each mode. That cleanup clears
 * AdManager.adShowing and notifies its listener, unregisters the package receiver, or finishes the
 * activity. Tracking, polling and loading work runs on new plain threads that each receive this
 * activity.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity for displaying advertisements, downloading manager, advertising wall, etc.
 * 
 */
public class AdSpotActivity extends Activity
{

    /**
     * Set back to true in onDestroy for the ADWALL and ADWALL_INFO modes.
     */
    boolean showProgress = true;

    /**
     * Set to false in onDestroy for the ADWALL and ADWALL_INFO modes.
     */
    boolean reportPending = true;

    /**
     * 展示广告
     */
    private void showWapAd()
    {
        // Android requires window features to be requested before any content is added, which is
        // why each screen builder calls this first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        AdWebView adwebView = AdWebView.getInstance();
        // A fresh AdInfo carrying only the title stored under "wapad" in AdUtils.titleMap is what
        // the tracking task receives.
        AdInfo info = new AdInfo();
        info.setTitle((String) AdUtils.titleMap.get("wapad"));
        addContentView(adwebView, relativeParams);
        new Thread(new AdTrackTask(AdSpotActivity.this, info)).start();
    }

    /**
     * 展示广告
     */
    private void showAdSpot()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the shared AdManager.info as it stands; no null check is made here.
        AdSpotView spotView = new AdSpotView(AdSpotActivity.this, AdManager.info);
        setContentView(spotView);

        // The load task starts only after the view is set as content.
        new Thread(new AdSpotLoadTask(AdSpotActivity.this)).start();
    }

    /**
     * 展示广告墙|积分墙等
     * 
     * @param urlAddr
     *            url地址
     */
    private void showWebPage(String urlAddr)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Relies on the context field, which onCreate assigns before dispatching to any screen
        // builder.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        relativeLayout.setBackgroundColor(Color.WHITE);
        addContentView(relativeLayout, relativeParams);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        relativeLayout.addView(progressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).height = 8;

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        webView = new WebView(context);
        relativeLayout.addView(webView, rl);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(urlAddr);
        webView.setOnKeyListener(new ActivityBackKeyListener(AdSpotActivity.this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Scripts in the loaded page can call AdWallClient's exposed methods through the
        // JavaScript name "adwall".
        webView.addJavascriptInterface(new AdWallClient(AdSpotActivity.this), "adwall");

        // The view client receives the container layout and the chrome client receives the
        // progress bar.
        ActivityWebViewClient webViewClient = new ActivityWebViewClient(AdSpotActivity.this, relativeLayout);
        ActivityWebChromeClient chromeClient = new ActivityWebChromeClient(AdSpotActivity.this, progressBar);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * 显示下载管理器
     */
    private void showDownloadManager()
    {
        // Every stored value is read as a '#'-separated record whose first five fields become
        // name, url, progress, size and rsd. Example: "a#u#40#900#r" gives APKNAME "a", APKPRO
        // "40" and APKSIZE "900". A value with fewer than five fields throws
        // ArrayIndexOutOfBoundsException at the log line.
        prefs = getSharedPreferences("downloadinfo", MODE_PRIVATE);
        downloadInfo = prefs.getAll();

        setTitle(LocalizedStrings.translate("download_manager"));
        headerItems = new ArrayList<Map>();
        headerMap = new HashMap();
        // The header shows the number of stored entries; three saved downloads give the translated
        // "downloading" text followed by "(3)".
        headerMap.put("titel", LocalizedStrings.translate("downloading") + "(" + String.valueOf(downloadInfo.size()) + ")");
        headerItems.add(headerMap);

        itemList = new ArrayList<Map>();

        values = downloadInfo.values();
        iterator = values.iterator();
        while (iterator.hasNext())
        {
            itemMap = new HashMap();
            entry = (String) iterator.next();
            parts = entry.split("#");

            AdLogger.info("DDD", parts[0] + "#" + parts[1] + "#" + parts[2] + "#" + parts[3] + "#" + parts[4] + "#");

            itemMap.put("APKNAME", parts[0]);
            itemMap.put("APKURL", parts[1]);
            itemMap.put("APKPRO", parts[2]);
            itemMap.put("APKSIZE", parts[3]);
            itemMap.put("APKRSD", parts[4]);

            itemList.add(itemMap);
        }

        // A single group holds every item under the one header.
        groups = new ArrayList<List>();
        groups.add(itemList);

        adapter = new AppListAdapter(this, context, headerItems, groups);

        listLayout = new AdSpotLayout(this, context);
        listView = listLayout.listView;
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        listView.setOnCreateContextMenuListener(new ContextMenuBuilder(this));
        setContentView(listLayout);
        button = listLayout.closeButton;
        button.setOnClickListener(new FinishClickListener(AdSpotActivity.this));

        // Polling starts only after the list layout is in place.
        new Thread(new PollTask(this)).start();
    }

    /**
     * 打开页面
     */
    private void openWebUrl()
    {
        // Drops the first four characters of currentUrl; a value shorter than four characters
        // throws StringIndexOutOfBoundsException.
        AdUtils.openWebUrl(context, currentUrl.substring(4));
        new Thread(new WebClickTask(AdSpotActivity.this)).start();
        // Finishes right away; the click task still holds a reference to this activity.
        AdSpotActivity.this.finish();
    }

    /**
     * 拨打电话
     */
    private void callTel()
    {
        AdUtils.dialPhone(context, currentUrl.substring(4));
        new Thread(new TelClickTask(AdSpotActivity.this)).start();
        AdSpotActivity.this.finish();
    }

    /**
     * 下载应用
     */
    private void downloadApk()
    {
        // The dialog uses the cached current ad and the same four-character-trimmed address as
        // openWebUrl.
        DownloadDialog dialog = new DownloadDialog(context, AdCache.currentAd, currentUrl.substring(4));
        dialog.show();
        showWebView();
    }

    /**
     * @Description: 展示WebView
     * @return void
     */
    private void showWebView()
    {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        WebView webView = new WebView(context);
        webView.loadUrl("");
        setContentView(webView, relativeParams);
    }

    /**
     * 为积分墙，安装apk返回信息
     */
    private void handleInstallRun()
    {
        // getExtras returns null for an Intent without extras, which makes this line throw.
        // "ADWALL" copies five extras into AdConfig's static fields, while "APK_INSTALL" copies
        // only rsd.
        AdConfig.installFrom = intent.getExtras().getString("install_from");
        if (AdConfig.getInstallFrom() != null)
        {
            if (AdConfig.getInstallFrom().equals("ADWALL"))
            {
                AdConfig.ext = intent.getExtras().getString("ext");
                AdConfig.adId = intent.getExtras().getString("adId");
                AdConfig.rsd = intent.getExtras().getString("rsd");
                AdConfig.plusCent = intent.getExtras().getString("plusCent");
                AdConfig.type = intent.getExtras().getString("type");

            }

            if (AdConfig.getInstallFrom().equals("APK_INSTALL"))
            {
                AdConfig.rsd = intent.getExtras().getString("rsd");
            }
        }

        // Registered before the installer is started so package broadcasts arriving during
        // installation reach it; onDestroy unregisters it for INSTALL_RUN.
        installReceiver = new PackageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
        File file = AdUtils.getDownloadFile(context, intent.getExtras().getString("file"));
        if (AdConfig.installFrom != null)
        {
            if (AdConfig.installFrom.equals("ADWALL"))
            {

                // Only ad-wall installs whose type is "0" start the launch tracking task.
                if (AdConfig.type.equals("0"))
                {
                    new Thread(new LaunchTrackTask(AdSpotActivity.this)).start();
                }
            }

            if (AdConfig.getInstallFrom().equals("APK_INSTALL"))
            {
                AdInfo info = new AdInfo();
                info.setTitle(AdConfig.getAdTitle());
                new Thread(new AdTrackTask(AdSpotActivity.this, info)).start();
            }
        }

        // Runs last, after the receiver and the tracking threads are set up. onRestart finishes
        // this mode when the user returns.
        AdUtils.installApk(context, file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result finishes the activity, whatever the request and result codes are.
        finish();
    }

    /**
     * 创建Activity
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These fields must be set before the action checks below, since every screen builder
        // reads context and intent.
        handler = new Handler();
        context = AdSpotActivity.this;
        intent = getIntent();
        // getAction can return null, and the equals calls below would then throw
        // NullPointerException.
        action = intent.getAction();

        // The checks are separate ifs rather than an else-if chain, so every block whose string
        // matches the action runs.
        if (action.equals("SHOWAD"))
        {
            AdLogger.info("DDD", "ADSPOTVIEW_MODE_OK......");
            showAdSpot();
        }

        if (action.equals("WAPAD"))
        {
            AdLogger.info("DDD", "ADSPOTVIEW_MODE_OK......");
            showWapAd();
        }

        if (action.equals("DOWNLOADMNG"))
        {
            AdLogger.info("DDD", "DOWNLAOD_MANAGER_MODE_OK......");
            showDownloadManager();
        }

        if (action.equals("INSTALL_RUN"))
        {
            handleInstallRun();
        }

        if (action.equals("ADWALL"))
        {
            showWebPage(new AdWallClient(context).buildWallListUrl());
        }
        if (action.equals("ADWALL_INFO"))
        {
            showWebPage(intent.getExtras().getString("url"));
        }

        if (action.equals("WEB"))
        {
            // The address to open comes from the cached current ad's imageUrl.
            currentUrl = AdCache.currentAd.getImageUrl();
            AdLogger.info("DDD", "OPEN_WEBURL_MODE_OK......");
            openWebUrl();
        }
        if (action.equals(""))
        {
            currentUrl = AdCache.currentAd.getImageUrl();
            AdLogger.info("DDD", "DOWNLOAD_APK_MODE_OK......");
            downloadApk();
        }

        if (action.equals(""))
        {
            currentUrl = AdCache.currentAd.getImageUrl();
            AdLogger.info("DDD", "CALLTEL_MODE_OK......");
            callTel();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (action.equals("SHOWAD"))
        {
            // Clearing the flag lets AdManager.ShowAd open another spot ad; the listener is called
            // only after the flag is reset.
            AdManager.adShowing = false;
            if (null != AdManager.listener)
                AdManager.listener.onAdActivityFinished();
        }

        if (action.equals("DOWNLOADMNG"))
        {

        }

        if (action.equals("INSTALL_RUN"))
        {
            // Pairs with the registerReceiver in handleInstallRun; only that mode registers the
            // receiver.
            unregisterReceiver(installReceiver);
        }

        if (action.equals("ADWALL"))
        {
            showProgress = true;
            reportPending = false;
        }
        if (action.equals("WAPAD"))
        {

        }
        if (action.equals("ADWALL_INFO"))
        {
            showProgress = true;
            reportPending = false;
        }

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (action.equals("INSTALL_RUN"))
        {
            // When the user returns from the installer the install screen closes.
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (action.equals("SHOWAD"))
        {

        }
        if (action.equals("DOWNLOADMNG"))
        {
            // The download list closes as soon as it is no longer visible, so the next DOWNLOADMNG
            // request rebuilds it from the preferences.
            finish();
        }
    }

    /**
     * 声明数据变量
     */
    Context context;

    Handler handler;

    // 意图
    private Intent intent;

    // 活动
    private String action;

    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static String currentUrl = "";

    // 显示数据
    AdSpotLayout listLayout;

    ExpandableListView listView;

    AppListAdapter adapter;

    /**
     * This field and the ones below up to itemList are scratch state that only showDownloadManager
     * fills while building the list.
     */
    Collection values;

    Iterator iterator;

    String entry;

    String[] parts;

    List headerItems;

    List groups;

    Map headerMap;

    Map itemMap;

    List itemList;

    Button button;

    protected int selectedPosition;

    Map downloadInfo;

    Map cache;

    private PackageReceiver installReceiver;

    // Web View
    WebView webView;

    // 缓存数据
    SharedPreferences prefs;

}
