/*
 * A QueryJob that carries a query and its callback for a retry operation; it adds no state.
 */
package com.belritra.scandium.net.deferred.jobs;

import com.belritra.scandium.net.deferred.Query;
import com.belritra.scandium.net.deferred.QueryCallback;

public class RetryJob extends QueryJob {
    public RetryJob(final Query query, final QueryCallback callback) {
        super(query, callback);
    }
}
