package com.belritra.scandium.net.deferred.events;

/**
 * Events a deferred worker emits. Each constant carries the external name that getEventByName
 * matches against.
 */
public enum WorkerEvent {
    REQUEST_STATE_CHANGE("deferredRequestStateChange"),
    WORKER_STATE_CHANGE("deferredRequestsWorkerStateChange");

    private final String eventName;

    WorkerEvent(final String eventName) {
        this.eventName = eventName;
    }

    /**
     * Returns the {@link WorkerEvent} for a given name.
     *
     * @param name The event name.
     * @return The {@link WorkerEvent} registered using the name or null if no event was found.
     */
    public static WorkerEvent getEventByName(final String name) {
        // Linear scan over all constants. A null or unknown name matches nothing and yields null.
        for (final WorkerEvent event : WorkerEvent.values()) {
            if (event.eventName.equals(name)) {
                return event;
            }
        }
        return null;
    }
}
