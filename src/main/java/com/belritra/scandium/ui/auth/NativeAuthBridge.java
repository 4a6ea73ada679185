package com.belritra.scandium.ui.auth;

import android.webkit.JavascriptInterface;

/**
 * JavaScript interface through which the authentication page calls back into the app.
 */

public class NativeAuthBridge {

	public interface Listener {

		void onCallback(String data);

	}

	private final Listener listener;

	protected NativeAuthBridge(Listener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void callback(String data) {
		// data is forwarded unchanged. listener must not be null, since nothing here checks it.
		listener.onCallback(data);
	}

	/**
	 * Callable from the page but does nothing.
	 */
	@JavascriptInterface
	public void close() {
	}

}
