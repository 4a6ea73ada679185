package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;
import com.belritra.scandium.datastorage.database.Query2;

/**
 * A query request on the given database without limit and offset.
 */
public class ScopedRequest extends QueryRequest {

    public ScopedRequest(String scope, Query2 database, DbService.MapIndexCallback callback) {
        // Null limit and offset are how QueryRequest represents that neither optional bound is
        // set.
        super(scope, database, null, null, callback);
    }
}
