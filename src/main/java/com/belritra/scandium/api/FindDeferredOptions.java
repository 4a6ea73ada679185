/*
 * Holds the paging and ordering options that Gson reads from JSON for a deferred-request search.
 * FtpBridge.findDeferredRequests passes limit, skip and orderBy unchanged to
 * DeferredFtpClient.find.
 */
package com.belritra.scandium.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class FindDeferredOptions {
    /**
     * Boxed Integer, so a key missing from the JSON leaves null here rather than zero.
     */
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("skip")
    private Integer skip;
    @SerializedName("orderBy")
    private List<Map<String, String>> orderBy;

    public Integer getLimit() {
        return limit;
    }

    public Integer getSkip() {
        return skip;
    }

    public List<Map<String, String>> getOrderBy() {
        return orderBy;
    }

    @Override
    public String toString() {
        return "FindDeferredOptions{" +
                "limit=" + limit +
                ", skip=" + skip +
                ", orderBy=" + orderBy +
                '}';
    }
}
