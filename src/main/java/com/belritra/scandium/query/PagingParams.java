/*
 * Paging limit and skip read from JSON, with a default limit.
 */
package com.belritra.scandium.query;

import com.google.gson.annotations.SerializedName;

/**
 * Paging parameters (limit and skip) for paged queries
 */
public class PagingParams {

    private static final Integer DEFAULT_LIMIT = 1000;

    @SerializedName("limit")
    private Integer limit;

    @SerializedName("skip")
    private Integer skip;


    public int getLimit() {
        // An absent limit gives 1000, while skip has no default and may be null.
        return limit == null ? DEFAULT_LIMIT : limit;
    }

    public Integer getSkip() {
        return skip;
    }
}
