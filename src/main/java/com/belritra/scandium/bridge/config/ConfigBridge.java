/*
 * Gives web code synchronous branding values. getColors serializes the loaded colors to a JSON
 * string with Gson. getLogo returns the logo URL string as the provider gives it.
 */
package com.belritra.scandium.bridge.config;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.services.branding.ConfigProvider;

public class ConfigBridge extends BaseBridge {

    public final static String API_NAME_V2 = "Native_Config";

    private final ConfigProvider brandConfig;

    public ConfigBridge(BridgeHost host) {
        super(host);

        this.brandConfig = createBrandConfig();
    }

    /**
     * Overridable factory called from the constructor, so a subclass can supply another
     * ConfigProvider.
     */
    protected ConfigProvider createBrandConfig() {
        return new ConfigProvider();
    }

    @JavascriptInterface
    public String getColors() {
        Gson gson = new Gson();
        return gson.toJson(this.brandConfig.loadColors());
    }

    @JavascriptInterface
    public String getLogo() {
        return this.brandConfig.getLogoUrl();
    }
}
