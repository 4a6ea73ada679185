package com.belritra.logging;

/**
 * Interface for objects that accepts log entries
 *
 */
public interface LogWriter {

    /**
     * Pushes a log
     *
     * @param address log address
     * @param message message
     */
    void pushLog(String address, String message);

}
