/*
 * Abstract WebView that runs JavaScript through evaluateJavascript on KitKat and later and through
 * a javascript: URL load on older versions. All three constructors pass straight to WebView.
 */
package com.belritra.scandium.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public abstract class CompatWebView extends WebView {
    public CompatWebView(Context context) {
        super(context);
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Setup

    public void evaluateJavascript(String script) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascriptInternal(script);
        } else {
            this.loadJavascriptUrl(script);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluateJavascriptInternal(String script) {
        // The null callback means any result of the script is discarded.
        super.evaluateJavascript(script, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadJavascriptUrl(String script) {
        // The script text follows the scheme unchanged and this route returns no result.
        this.loadUrl("javascript:" + script);
    }
}
