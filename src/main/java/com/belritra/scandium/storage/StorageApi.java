/*
 * Gives page JavaScript a key-value store in two styles: the deprecated put, get and delete call
 * the store directly, with get returning the value, while put2, get2 and delete2 use the store's
 * async methods and answer through sendCallback under the success or error key the page passed.
 */
package com.belritra.scandium.storage;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.services.storage2.KeyValueStore;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class StorageApi extends BaseBridge {

    public static final String API_NAME_V2 = "Native_Storage";

    private final KeyValueStore service;

    public StorageApi(Context context, BridgeHost host) {
        super(host);
        this.service = createService(context);
    }

    /**
     * Called from the constructor, so an override must not depend on subclass fields, which are
     * not yet set.
     */
    protected KeyValueStore createService(Context context) {
        return new KeyValueStore(context);
    }

    @JavascriptInterface
    @Deprecated
    public void put(final String key, final String data) {
        service.put(key, data);
    }

    @JavascriptInterface
    public void put2(final String key, final String data, final String successKey, final String errorKey) {
        service.putAsync(key, data, new KeyValueStore.Callback() {
            @Override
            public void onSuccess(String key) {
                // Put success carries no payload; the key handed to onSuccess is dropped.
                sendCallback(new JsonArgument(successKey));
            }

            public void onError() {
                // Errors carry no details, so the page only learns that the call failed.
                sendCallback(new JsonArgument(errorKey));
            }
        });
    }

    @JavascriptInterface
    @Deprecated
    public String get(final String key) {
        return service.get(key);
    }

    @JavascriptInterface
    public void get2(final String key, final String successKey, final String errorKey) {
        service.getAsync(key, new KeyValueStore.Callback() {
            @Override
            public void onSuccess(String data) {
                // The value read for the key is the success payload.
                sendCallback(new JsonArgument(successKey, data));
            }

            public void onError() {
                sendCallback(new JsonArgument(errorKey));
            }
        });
    }

    @JavascriptInterface
    @Deprecated
    public void delete(final String key) {
        service.remove(key);
    }

    @JavascriptInterface
    public void delete2(final String key, String successKey, String errorKey) {
        service.removeAsync(key, new KeyValueStore.Callback() {
            @Override
            public void onSuccess(String key) {
                // As with put2, success sends only the key, with no data.
                sendCallback(new JsonArgument(successKey));
            }

            public void onError() {
                sendCallback(new JsonArgument(errorKey));
            }
        });
    }

}
