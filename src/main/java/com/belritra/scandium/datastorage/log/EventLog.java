/*
 * Container for LogEntry records that Gson maps to and from a JSON "entries" array; it starts
 * empty.
 */
package com.belritra.scandium.datastorage.log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventLog {

    @SerializedName("entries")
    public List<LogEntry> entries;

    public EventLog() {
        this.entries = new ArrayList<>();
    }

}
