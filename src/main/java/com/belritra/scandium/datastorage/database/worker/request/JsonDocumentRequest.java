/*
 * Packages a key and a JSON document with a map callback as one database request. The callback
 * sits in the inherited payload field and is read back with its narrower type.
 */
package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;

import org.json.JSONObject;

/**
 * Holds a Json document together with its key.
 */
public class JsonDocumentRequest extends Request2 {
    private String key;
    private JSONObject document;

    @Override
    public DbService.ErrorCallback getPayload() {
        return getTypedPayload();
    }

    public JsonDocumentRequest(String key, JSONObject document, DbService.MapCallback call) {
        super(call);
        this.key = key;
        this.document = document;
    }

    public String getKey() {
        return this.key;
    }

    public JSONObject getDocument() {
        return this.document;
    }

    /**
     * This cast always succeeds: the only constructor accepts a MapCallback, and the inherited
     * field is final.
     */
    public DbService.MapCallback getTypedPayload() {
        return (DbService.MapCallback) this.payload;
    }
}
