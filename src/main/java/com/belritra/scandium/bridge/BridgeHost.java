/*
 * Extends LogWriter with JsonArgument callback delivery, an assets FileLoader and the current
 * Task; BaseBridge forwards its callbacks and logs here.
 */
package com.belritra.scandium.bridge;

import com.belritra.logging.LogWriter;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.lifecycle.JsonArgument;
import com.belritra.scandium.ui.web.file.FileLoader;

public interface BridgeHost extends LogWriter {

    void invokeCallback(JsonArgument methodCall);

    FileLoader getAssetsLoader();

    Task getTask();
}
