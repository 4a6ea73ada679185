/*
 * Sends activity logs through a LogsEmitterImpl whose address is the given url plus a token query
 * parameter, storing pending lines in activityLog.txt.
 */
package com.belritra.scandium.backend.logs;

import java.io.File;

public class ActivityLogEmitter extends LogsEmitterImpl {
    private final String baseUrl;

    public ActivityLogEmitter(String url, String tokenName, File dir) {
        // The token is added with '?', so url must not carry a query string of its own.
        super(
            url + "?token=" + tokenName,
            dir,
            "activityLog.txt"
        );
        this.baseUrl = url;
    }
}
