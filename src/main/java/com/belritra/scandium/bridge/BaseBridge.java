/*
 * Shared base for bridges. It keeps the BridgeHost passed to its constructor and forwards both
 * JsonArgument callbacks and log lines to that host. It parses JSON with a new Gson on each call.
 * Its reset is empty, so subclasses override it to add work.
 */
package com.belritra.scandium.bridge;

import com.google.gson.Gson;
import com.belritra.logging.LogWriter;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public abstract class BaseBridge implements LogWriter {

    private BridgeHost host;

    protected BaseBridge(BridgeHost host) {
        this.host = host;
    }

    protected BridgeHost getHost() {
        return host;
    }

    protected void sendCallback(JsonArgument argument) {
        this.host.invokeCallback(argument);
    }

    protected <T> T fromJson2(String json, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public void reset() {
    }

    @Override
    public void pushLog(String source, String message) {
        this.host.pushLog(source, message);
    }
}
