/*
 * Pairs one key with a void callback. The callback can be read back either as the base error
 * callback or, through getKeyedPayload, as the void callback.
 */
package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;

/**
 * A request referencing a particular key.
 */
public class KeyedRequest extends Request2 {
    private final String key;

    @Override
    public DbService.ErrorCallback getPayload() {
        return getKeyedPayload();
    }

    public KeyedRequest(String key, DbService.VoidCallback callback) {
        super(callback);
        this.key = key;
    }

    public String getKey() {
        return key;
    }


    public DbService.VoidCallback getKeyedPayload() {
        return (DbService.VoidCallback) payload;
    }
}
