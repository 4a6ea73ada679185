package com.belritra.scandium.ui.webview;

import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.common.LocalDevDialog;

import java.util.Locale;

import javax.inject.Inject;

import org.apache.cordova.CordovaPlugin;

/**
 * Returning true grants bridge access. Returning null leaves the decision to Cordova's default
 * policy rather than denying it.
 */
public class BridgeAccessPlugin extends CordovaPlugin {
    @Inject LocalDevDialog localDevDialog;

    public BridgeAccessPlugin(UiComponent ui) {
        ui.inject(this);
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // Pages served by the local development server may use the Cordova bridge;
        // all other pages are left to Cordova's default policy.
        String ip = localDevDialog != null ? localDevDialog.getStoredIp() : null;
        // The prefix ends in "/" so a longer port such as ":508930" does not match. Host and port
        // follow the same format as LocalServerWebViewEngine's base URL.
        if (ip != null && url != null
                && url.startsWith(String.format(Locale.US, "http://%s:%s/", ip, "50893"))) {
            return true;
        }
        return null;
    }
}
