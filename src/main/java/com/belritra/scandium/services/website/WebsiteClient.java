/*
 * Passes WebView page-finished and error events to two lists of WebsiteService.Listener. Permanent
 * listeners hear every event. Pending listeners hear only the next load or failure and are then
 * dropped. Every URL navigation is loaded in this same view, and addListener is the only way to
 * register; there is no removal.
 */
package com.belritra.scandium.services.website;

import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritra.scandium.services.ui.WebsiteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom WebViewClient implementation permitting more fine-grained control over the events in the web view and passing
 * those events to registered listeners.
 */
public class WebsiteClient extends WebViewClient {

    private List<WebsiteService.Listener> listeners = new ArrayList<>();
    /**
     * Holds listeners for the current load only. The first finished or failed notification empties
     * it.
     */
    private List<WebsiteService.Listener> pendingListeners = new ArrayList<>();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL here keeps navigation inside this WebView instead
        // of leaving it to the system.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.notifyFailed(errorCode, description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
        // An SSL error carries no numeric code, so errorCode is null. The base call then deals
        // with the handler, which by default cancels the load.
        this.notifyFailed(null, error.toString());
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.notifyLoaded();
        super.onPageFinished(view, url);
    }

    private void notifyLoaded() {
        // Permanent listeners are notified before pending ones.
        for (WebsiteService.Listener listener : this.listeners) {
            listener.onLoad();
        }
        for (WebsiteService.Listener listener : this.pendingListeners) {
            listener.onLoad();
        }
        // The list is cleared only after both loops, so a pending listener fires once, on
        // whichever of load or failure comes first. If an error is followed by onPageFinished,
        // permanent listeners get both calls but pending ones get only onFailed.
        this.pendingListeners.clear();
    }

    private void notifyFailed(Integer errorCode, String description) {
        for (WebsiteService.Listener listener : this.listeners) {
            listener.onFailed(errorCode, description);
        }
        for (WebsiteService.Listener listener : this.pendingListeners) {
            listener.onFailed(errorCode, description);
        }
        this.pendingListeners.clear();
    }

    public void addListener(WebsiteService.Listener listener, boolean fireForCurrent) {
        if (fireForCurrent) {
            this.pendingListeners.add(listener);
        } else {
            this.listeners.add(listener);
        }
    }
}
