package com.belritra.scandium.backend;

/**
 * Exception that is thrown when accessing a device fails.
 */
public class DeviceAccessException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public DeviceAccessException(String s) {
        super(s);
    }
}
