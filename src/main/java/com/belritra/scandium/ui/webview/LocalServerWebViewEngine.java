/*
 * Engine wrapper that treats the string given to loadUrl as HTML markup and loads it with a base
 * URL on the stored development server IP, port 50893.
 */
package com.belritra.scandium.ui.webview;

import android.view.View;
import android.webkit.WebView;

import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;

import java.util.Locale;

import javax.inject.Inject;

import org.apache.cordova.CordovaWebViewEngine;

public class LocalServerWebViewEngine extends WebViewEngineDelegate {
    @Inject LocalDevDialog localDevDialog;

    public LocalServerWebViewEngine(UiComponent ui, CordovaWebViewEngine delegate) {
        super(delegate);
        ui.inject(this);
    }

    @Override
    public void loadUrl(String url, boolean clear) {
        View view = getDelegate().getView();
        // The argument is loaded as HTML content with the local development server as base URL.
        if (view instanceof WebView) {
            ((WebView) view).loadDataWithBaseURL(String.format(Locale.US, "http://%s:%s/index.html", localDevDialog.getStoredIp(), "50893"), url, "text/html", "utf-8", null);
        }
    }
}
