/*
 * Cordova web view client that reports finished page loads to one optional PageListener. Requests
 * matching registered prefixes bypass Cordova's interception because this client returns null for
 * them.
 */
package com.belritra.scandium.ui.webview;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class InterceptingWebViewClient extends SystemWebViewClient {
    private PageListener listener = null;

    private List<String> ignoredPrefixes = new ArrayList<>();


    public interface PageListener {
        void onPageFinished(String url);
    }

    public InterceptingWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    public void setPageListener(PageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Super runs first, so the listener is told only after Cordova's own finished handling.
        super.onPageFinished(view, url);
        if (listener != null)
            listener.onPageFinished(url);
    }

    public void addIgnoredPrefix(String prefix) {
        this.ignoredPrefixes.add(prefix);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        // Requests to ignored prefixes are left to the WebView itself.
        for (String ignoredPrefix : ignoredPrefixes) {
            if (url.startsWith("http://" + ignoredPrefix)
                    || url.startsWith(ignoredPrefix)) {
                response = null;
                break;
            }
        }
        return response;
    }
}
