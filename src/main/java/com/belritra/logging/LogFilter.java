package com.belritra.logging;

/**
 * Forwards log messages to a delegate and carries an enabled flag.
 *
 */
public class LogFilter implements LogWriter {

    private LogWriter delegate;

    private boolean enabled;

    /**
     * @param delegate object to which the log is forwarded
     * @param enabled filter status
     */
    public LogFilter(LogWriter delegate, boolean enabled) {
        // A null delegate is accepted here and fails only when pushLog is first called.
        this.delegate = delegate;
        this.enabled = enabled;
    }

    /**
     * @return filter status
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void pushLog(String address, String message) {
        // Forwards every entry whatever the enabled flag holds; the flag is only reported through
        // isEnabled.
        delegate.pushLog(address, message);
    }

}
