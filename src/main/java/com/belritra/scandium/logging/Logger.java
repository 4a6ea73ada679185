/*
 * Static logcat front end with one process-wide threshold. Every public method funnels into log,
 * which drops messages whose android.util.Log priority is below the threshold and appends a stack
 * trace when a throwable is given; debug and the Format variants pass the text through format
 * first.
 */
package com.belritra.scandium.logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: writes to logcat the messages at or above the level set with
 * {@link #setLevel(int)} (an android.util.Log priority; VERBOSE until set).
 */
public final class Logger {

    /**
     * Volatile so a level set on one thread is seen by logging calls on any other.
     */
    private static volatile int level = Log.VERBOSE;

    private Logger() {
    }

    public static void setLevel(int priority) {
        level = priority;
    }

    /** Whether debug messages are written. */
    public static boolean isLoggable() {
        // True only when the threshold is VERBOSE or DEBUG, the priorities at or below Log.DEBUG.
        return level <= Log.DEBUG;
    }

    public static void debug(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, format(message, args), null);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format(format, args), null);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        log(Log.INFO, tag, message, throwable);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        log(Log.INFO, tag, format(format, args), null);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        log(Log.WARN, tag, format(format, args), null);
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format(format, args), null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is returned untouched, so a literal '%' in a plain message
        // can't make String.format throw; Locale.US keeps number formatting fixed, e.g. %.1f of
        // 1.5 gives "1.5".
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    private static void log(int priority, String tag, String message, Throwable throwable) {
        // Example: with the level set to Log.WARN (5), an info message (4) is dropped and an error
        // (6) is written.
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
