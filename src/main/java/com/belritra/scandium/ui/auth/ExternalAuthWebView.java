/*
 * Web view for the external login page. Each constructor calls setup, which sends page-finished
 * events and calls from the page's JavaScript to one PageListener, enables JavaScript, and turns
 * on remote debugging only for debuggable builds. The listener is null until setListener, and both
 * kinds of event are dropped while it is null.
 */
package com.belritra.scandium.ui.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritra.scandium.webview.CompatWebView;

/**
 * Web view hosting the external authentication page.
 */

public class ExternalAuthWebView extends CompatWebView {

	/**
	 * Extending the bridge listener lets one object take both page finishes and bridge callbacks.
	 */
	public interface PageListener extends NativeAuthBridge.Listener {

		void onPageFinished2(ExternalAuthWebView view, String url);

	}

	private PageListener listener;

	public ExternalAuthWebView(Context context) {
		super(context);
		listener = null;
		setup();
	}

	public ExternalAuthWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listener = null;
		setup();
	}

	public ExternalAuthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		listener = null;
		setup();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void setup() {

		setWebViewClient(new WebViewClient() {
			@Override public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.onPageFinished2(ExternalAuthWebView.this, url);
				}
			}
		});

		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);
		settings.setSupportZoom(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flags = getContext().getApplicationInfo().flags;
			// The compound &= keeps only the debuggable bit, so the result is true only when the
			// app is built debuggable.
			boolean isDebuggable = (0 != (flags &= ApplicationInfo.FLAG_DEBUGGABLE));
			setWebContentsDebuggingEnabled(isDebuggable);
		}

		// The anonymous listener reads the field at call time, so a listener set after
		// construction still receives callbacks.
		NativeAuthBridge bridge = new NativeAuthBridge(new NativeAuthBridge.Listener() {
			@Override
			public void onCallback(String data) {
				if(listener != null) { listener.onCallback(data); }
			}
		});
		// Page scripts reach the bridge under the name Native_Authentication.
		addJavascriptInterface(bridge, "Native_Authentication");
	}

	public void setListener(PageListener listener) {
		this.listener = listener;
	}

}
