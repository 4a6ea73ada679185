/*
 * Callback that receives a worker event payload, such as a request or worker state change.
 */
package com.belritra.scandium.net.deferred.events;

import com.belritra.scandium.net.deferred.events.payload.WorkerEventChange;

public interface WorkerEventListener {
    void onEvent(WorkerEventChange change);
}
