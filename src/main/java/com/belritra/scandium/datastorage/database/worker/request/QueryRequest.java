/*
 * Carries a query string, the Query2 it targets and optional paging values, with a map-index
 * callback for the result. ScopedRequest builds it with both paging values null.
 */
package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;
import com.belritra.scandium.datastorage.database.Query2;

/**
 * Holds a request to the DB for the given query on the given database, with an optional limit and offset.
 */
public class QueryRequest extends Request2 {
    private final String query;
    private final Query2 database;
    /**
     * Limit and offset are boxed so null can mean no value, as ScopedRequest passes them. Callers
     * that unbox them must check for null first.
     */
    private final Integer limit;
    private final Integer offset;

    @Override
    public DbService.ErrorCallback getPayload() {
        return getTypedPayload();
    }

    public QueryRequest(String scope, Query2 database, Integer limit, Integer offset, DbService.MapIndexCallback payload) {
        super(payload);
        // The scope argument is kept as the value that getQuery returns.
        this.query = scope;
        this.database = database;
        this.limit = limit;
        this.offset = offset;
    }

    public String getQuery() {
        return query;
    }

    public Query2 getDatabase() {
        return database;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public DbService.MapIndexCallback getTypedPayload() {
        return (DbService.MapIndexCallback) payload;
    }
}
