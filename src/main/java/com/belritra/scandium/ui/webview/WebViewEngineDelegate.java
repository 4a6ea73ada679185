/*
 * Implements CordovaWebViewEngine by forwarding each call unchanged to a wrapped engine.
 * Subclasses can therefore override a single method and inherit the rest, as
 * LocalServerWebViewEngine does with loadUrl. The wrapped engine is fixed at construction and
 * exposed through getDelegate.
 */
package com.belritra.scandium.ui.webview;

import android.view.View;
import android.webkit.ValueCallback;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

public class WebViewEngineDelegate implements CordovaWebViewEngine {
    private final CordovaWebViewEngine delegate;

    public WebViewEngineDelegate(CordovaWebViewEngine delegate) {
        this.delegate = delegate;
    }

    /**
     * Cordova's arguments are handed on as they are, so the wrapped engine, not this wrapper, is
     * the one initialised and bound to the client.
     */
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client, CordovaResourceApi resourceApi, PluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue) {
        this.delegate.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
    }

    /**
     * Gives subclasses direct access to the wrapped engine, for example to reach its View without
     * going through their own overrides.
     */
    public CordovaWebViewEngine getDelegate() {
        return delegate;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return delegate.getCordovaWebView();
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return delegate.getCookieManager();
    }

    @Override
    public View getView() {
        return delegate.getView();
    }

    /**
     * Subclasses that override this decide whether the wrapped engine's loadUrl still runs.
     */
    @Override
    public void loadUrl(String url, boolean clear) {
        delegate.loadUrl(url, clear);
    }

    @Override
    public void stopLoading() {
        delegate.stopLoading();
    }

    @Override
    public String getUrl() {
        return delegate.getUrl();
    }

    @Override
    public void clearCache() {
        delegate.clearCache();
    }

    @Override
    public void clearHistory() {
        delegate.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return delegate.canGoBack();
    }

    @Override
    public boolean goBack() {
        return delegate.goBack();
    }

    @Override
    public void setPaused(boolean value) {
        delegate.setPaused(value);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        delegate.evaluateJavascript(js, callback);
    }
}
