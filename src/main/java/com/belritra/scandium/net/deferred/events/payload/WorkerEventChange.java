/*
 * Common abstract type for the payloads that are passed to WorkerEventListener.onEvent.
 */
package com.belritra.scandium.net.deferred.events.payload;

import com.belritra.scandium.marker.Marker2;

public abstract class WorkerEventChange implements Marker2 {
}
