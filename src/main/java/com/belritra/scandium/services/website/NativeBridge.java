/*
 * Passes string data from page JavaScript to one optional listener through a @JavascriptInterface
 * method, and drops the call while no listener is set.
 */
package com.belritra.scandium.services.website;

import android.webkit.JavascriptInterface;

public class NativeBridge {
    private WebsiteWebView.CallbackListener listener;

    @JavascriptInterface
    public void callback(String data) {
        if (this.listener != null) {
            this.listener.onCallback(data);
        }
    }

    public void setCallbackListener(WebsiteWebView.CallbackListener listener) {
        this.listener = listener;
    }
}
