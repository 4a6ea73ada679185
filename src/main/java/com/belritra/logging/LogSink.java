package com.belritra.logging;

/**
 * Log writer that can also accept or reject individual log entries.
 */
public interface LogSink extends LogWriter {

    /**
     * receive a new log entry to write.
     */
    public void accept(Object entry);

    /**
     * receive a log entry and ignore it.
     */
    public void reject(Object entry);

    /** Listener receiving start and stop notifications */
    public interface Listener {
        /**
         * Start and stop notifications come as a pair; this interface does not say on which thread
         * they arrive.
         */
        public void onStart();

        public void onStop();
    }

}
