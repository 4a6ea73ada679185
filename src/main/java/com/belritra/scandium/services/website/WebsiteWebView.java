package com.belritra.scandium.services.website;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.belritra.scandium.R;
import com.belritra.scandium.services.ui.WebsiteService;
import com.belritra.scandium.webview.CompatWebView;

import java.io.File;

/**
 * A view loading a website.
 */
public class WebsiteWebView extends CompatWebView {
    public final static String LOG_TAG = "WebsiteWebView";

    private NativeBridge bridge;
    private WebsiteClient client;
    private WebsiteChromeClient chromeClient;
    /**
     * Listener receiving calls from javascript.
     */
    public interface CallbackListener {
        void onCallback(String data);
    }

    /**
     * Base constructor taking the context the webview is inflated in.
     *
     * @param context the context
     */
    public WebsiteWebView(Context context) {
        super(context);
        init();
    }

    public WebsiteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebsiteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init() {
        this.client = new WebsiteClient();
        this.setWebViewClient(this.client);
        this.chromeClient = new WebsiteChromeClient();
        this.setWebChromeClient(this.chromeClient);

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(25 * 1024 * 1024);
        webSettings.setAppCachePath(new File(this.getContext().getCacheDir(), "webview-app-cache").getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        this.setId(R.id.website_webview);

        this.bridge = new NativeBridge();
        this.addJavascriptInterface(this.bridge, "Native");
    }

    /**
     * Sets a listener receiving updates to the title of the web page.
     * @param listener the listener to set
     */
    public void setTitleListener(WebsiteChromeClient.TitleListener listener) {
        this.chromeClient.setTitleListener(listener);
    }

    /**
     * Sets a listener receiving calls via javascript.
     * @param listener the listener to set
     */
    public void setCallbackListener(CallbackListener listener) {
        this.bridge.setCallbackListener(listener);
    }

    /**
     * Adds a listener to website load events.
     * @param listener listener to add
     * @param fireForCurrent {@code true} if the listener should only be notified about the current page load,
     *                       {@code false} if it should be notified about all page loads
     */
    public void addWebsiteListener(WebsiteService.Listener listener, boolean fireForCurrent) {
        this.client.addListener(listener, fireForCurrent);
    }

    public void setProgressListener(WebsiteChromeClient.ProgressListener listener) {
        this.chromeClient.setProgressListener(listener);
    }
}
