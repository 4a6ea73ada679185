/*
 * Sends activity logs over plain HTTP to port 50894 of the tunnelId host, storing pending lines in
 * localActivityLog.txt.
 */
package com.belritra.scandium.backend.logs;

import java.io.File;

public class LocalActivityLogEmitter extends LogsEmitterImpl {
    public LocalActivityLogEmitter(String tunnelId, File dir) {
        super(
                "http://" + tunnelId + ":50894",
                dir,
                "localActivityLog.txt"
        );
    }
}
