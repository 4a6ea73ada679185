/*
 * One replication log record that pairs a sync direction and an event kind with a free-form string
 * value, stamped when it is built; Gson names the JSON keys, with "timeStamp" used for the
 * timestamp field.
 */
package com.belritra.scandium.datastorage.log;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.datastorage.database.worker.ReplicationWorker;

public class LogEntry {

    public enum LogEvent {
        ERROR_UNKNOWN,
        ERROR_NETWORK_GENERAL,
        ERROR_NETWORK_TIMEOUT,
        CHANGES_COMPLETED
    }

    @SerializedName("timeStamp")
    public final long timestamp;

    @SerializedName("direction")
    public final ReplicationWorker.SyncDirection direction;

    @SerializedName("event")
    public final LogEvent event;

    @SerializedName("value")
    public final String value;

    public LogEntry(ReplicationWorker.SyncDirection direction, LogEvent event, String value) {
        // Milliseconds since the Unix epoch, taken when the constructor runs, so callers cannot
        // supply their own time.
        this.timestamp = System.currentTimeMillis();
        this.direction = direction;
        this.event = event;
        this.value = value;
    }

}
