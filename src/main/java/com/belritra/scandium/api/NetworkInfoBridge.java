/*
 * Exposes connection and internet status to JavaScript, along with listeners for status changes,
 * by delegating to a NetworkInfoService built once in the constructor. Status queries turn the
 * service's enum into its lower-case name and send it through sendCallback to the success callback
 * id. Listeners are registered per event and callback id, and each status change is sent to that
 * id. Removal takes the event name and a JSON array of ids.
 */
package com.belritra.scandium.api;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.net.networkinfo.NetworkInfoService;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

import java.util.Locale;

public class NetworkInfoBridge extends BaseBridge {

    public static final String API_NAME_V2 = "Native_NetworkInfo";

    private final NetworkInfoService networkInfoService;

    public NetworkInfoBridge(Context context, BridgeHost bridgeHost) {
        super(bridgeHost);
        networkInfoService = createNetworkInfoService(context);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialised and must not depend on them.
     */
    protected NetworkInfoService createNetworkInfoService(Context context) {
        return new NetworkInfoService(context);
    }

    @JavascriptInterface
    public void getConnectionStatus(String success, String error) {
        final NetworkInfoService.ConnectionStatus status = networkInfoService.getConnectionStatus();
        String state = status.name().toLowerCase(Locale.US);
        sendCallback(new JsonArgument(success, state));
    }

    @JavascriptInterface
    public void getInternetStatus(String success, String error) {
        final NetworkInfoService.InternetStatus status = networkInfoService.getInternetStatus();
        String state = status.name().toLowerCase(Locale.US);
        sendCallback(new JsonArgument(success, state));
    }

    @JavascriptInterface
    public void addListener(String event, final String callbackId) {
        // getByName gives null for a name it does not know; then nothing is registered and the
        // callback id never fires.
        NetworkInfoService.Event eventEnum = NetworkInfoService.Event.getByName(event);
        if (eventEnum != null) {
            // Each status string is forwarded to the same callbackId for as long as the listener
            // stays registered; errors reported by the service are dropped.
            networkInfoService.addListener(eventEnum, callbackId, new NetworkInfoService.StatusListener() {
                @Override
                public void onStatusChange(String status) {
                    sendCallback(new JsonArgument(callbackId, status));
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * @param event     event name
     * @param callbacks JSON array with callback ids
     */
    @JavascriptInterface
    public void removeListener(String event, String callbacks) {
        NetworkInfoService.Event eventEnum = NetworkInfoService.Event.getByName(event);
        if (eventEnum != null) {
            // A value such as ["a","b"] parses to two ids; an empty array skips the service call
            // entirely.
            String[] ids = new Gson().fromJson(callbacks, String[].class);
            if (ids.length != 0) {
                networkInfoService.removeListeners(eventEnum, ids);
            }
        }
    }


}
