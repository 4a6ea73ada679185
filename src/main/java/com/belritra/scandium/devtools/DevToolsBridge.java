/*
 * Exposes a single script-callable reload that asks the host to restart its task.
 */
package com.belritra.scandium.devtools;

import android.webkit.JavascriptInterface;

import com.belritra.scandium.bridge.BaseBridge;

public class DevToolsBridge extends BaseBridge {

    public static final String API_NAME_V2 = "Native_Dev";

    public DevToolsBridge(DevToolsHost host) {
        super(host);
    }

    /**
     * The cast relies on the constructor accepting only a DevToolsHost.
     */
    @JavascriptInterface
    public void reload() {
        ((DevToolsHost) getHost()).restartTask();
    }
}
