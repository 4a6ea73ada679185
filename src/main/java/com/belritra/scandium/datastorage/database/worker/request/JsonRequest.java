/*
 * Bundles an arbitrary JSON body with a map callback as a database request. The callback can be
 * read either as the base error callback or with its map type.
 */
package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;

import org.json.JSONObject;

/**
 * Holds a request carrying an arbitrary Json body.
 */
public class JsonRequest extends Request2 {
    private final JSONObject body;

    @Override
    public DbService.ErrorCallback getPayload() {
        return getTypedPayload();
    }

    public JsonRequest(JSONObject body, DbService.MapCallback payload) {
        super(payload);
        this.body = body;
    }

    public JSONObject getBody() {
        return this.body;
    }

    /**
     * This cast always succeeds because the constructor only accepts a MapCallback.
     */
    public DbService.MapCallback getTypedPayload() {
        return (DbService.MapCallback) this.payload;
    }
}
