/*
 * Bridge host that can also restart its task on request.
 */
package com.belritra.scandium.devtools;

import com.belritra.scandium.bridge.BridgeHost;

public interface DevToolsHost extends BridgeHost {

    /**
     * Restart the task
     */
    void restartTask();
}
