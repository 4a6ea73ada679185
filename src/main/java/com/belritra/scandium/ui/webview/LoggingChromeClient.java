/*
 * Chrome client that copies each JavaScript console message to a LogWriter, when one was given,
 * before Cordova's default handling.
 */
package com.belritra.scandium.ui.webview;

import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;

import com.belritra.logging.LogWriter;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class LoggingChromeClient extends SystemWebChromeClient {
    private final LogWriter logSink;

    public LoggingChromeClient(SystemWebViewEngine parentEngine, LogWriter logSink) {
        super(parentEngine);
        this.logSink = logSink;
    }

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        // The level enum's name, such as ERROR, is the first argument. Super's return value is
        // passed through unchanged.
        if (logSink != null)
            logSink.pushLog(consoleMessage.messageLevel().name(), consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }
}
