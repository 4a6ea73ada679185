/*
 * Exposes device details, locale and screen wake control to page script through
 * JavascriptInterface methods, each delegating to the one DeviceService built at construction.
 * getInfo gathers account and config data from the service into a DeviceInfoResponse and returns
 * it as JSON text. Lifecycle callbacks forward resume and pause to the service, and both onDestroy
 * and reset call its onStop.
 */
package com.belritra.scandium.deviceinfo;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.deviceinfo.response.DeviceInfoResponse;
import com.belritra.scandium.services.device.DeviceService;

public class DeviceInfoBridge extends BaseBridge implements Lifecycle {

    public static final String API_NAME_V2 = "Native_Device";
    public static final String API_NAME_V1 = "Native_Phone";

    private final DeviceService service;

    public DeviceInfoBridge(Context context, BridgeHost host, WindowController windowController) {
        super(host);
        this.service = createService(context, windowController);
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers have
     * run.
     */
    protected DeviceService createService(Context context, WindowController windowController) {
        return new DeviceService(context, windowController);
    }

    @JavascriptInterface
    public String getLanguage() {
        return service.getLanguage2();
    }

    @JavascriptInterface
    public String getLocale() {
        return service.getLocale();
    }

    @JavascriptInterface
    public void keepScreenActive(boolean active) {
        service.setWakeLock(active);
    }

    @JavascriptInterface
    public String getInfo() {
        // Both access and config are dereferenced below, so a null from either call throws
        // NullPointerException instead of returning JSON.
        DeviceAccess access = service.getDeviceAccess();
        DeviceConfig config = service.getDeviceConfig();

        DeviceInfoResponse response = new DeviceInfoResponse(access.getCustomer(), config.getUserGroups(),
            config.getFirstName(),  config.getLastName(), access.getEmail(),
            access.getGroup(), access.getTeamName(), access.getName(), service.getEnvironment());

        // A new Gson is made on each call, and with Gson's default settings any field left null in
        // the response is omitted from the JSON.
        return new Gson().toJson(response);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        service.onResume();
    }

    @Override
    public void onPause() {
        service.onPause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        service.onStop();
    }


    @Override
    public void reset() {
        service.onStop();
    }
}
