/*
 * Holds a find query with its paging and sort options, to be run later; the callback is the
 * QueryCallback kept by QueryJob.
 */
package com.belritra.scandium.net.deferred.jobs;

import com.belritra.scandium.net.deferred.Query;
import com.belritra.scandium.net.deferred.QueryCallback;

import java.util.List;
import java.util.Map;

public class FindJob extends QueryJob {
    /**
     * These have the same shapes that RequestsStore.find accepts, where a null limit means 100
     * rows and a null skip means no offset.
     */
    private final Integer limit;
    private final Integer skip;

    // we need Integer instead of int to indicate/report, when the values are set
    public FindJob(final Query findQuery,
                   final Integer limit,
                   final Integer skip,
                   final List<Map<String, String>> orderBy,
                   final QueryCallback callback) {
        super(findQuery, callback);

        this.limit = limit;
        this.skip = skip;
        this.orderBy = orderBy;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getSkip() {
        return skip;
    }

    public List<Map<String, String>> getOrderBy() {
        return orderBy;
    }

    /**
     * Each map pairs a column name with a direction of ASC or DESC.
     */
    private final List<Map<String, String>> orderBy;
}
