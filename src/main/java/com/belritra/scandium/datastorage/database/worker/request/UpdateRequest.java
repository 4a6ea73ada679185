/*
 * Stores table, column, value and condition strings along with a query-list callback. The strings
 * are kept as given without checks, so null or empty values pass through unchanged to whoever
 * reads them.
 */
package com.belritra.scandium.datastorage.database.worker.request;

import com.belritra.scandium.datastorage.DbService;

/**
 * Holds a request made of a table, a column, a value and a condition.
 */
public class UpdateRequest extends Request2 {
    private final String table;
    private final String column;
    private final String value;
    private final String condition;

    @Override
    public DbService.ErrorCallback getPayload() {
        return getTypedPayload();
    }

    public UpdateRequest(String table, String column, String value, String condition, DbService.QueryListCallback callback) {
        super(callback);
        this.table = table;
        this.column = column;
        this.value = value;
        this.condition = condition;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * This cast holds because the constructor only accepts a QueryListCallback.
     */
    public DbService.QueryListCallback getTypedPayload() {
        return (DbService.QueryListCallback) this.payload;
    }
}
