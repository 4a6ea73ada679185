/*
 * Holds a ManagedService's current ServiceState and announces changes. setState calls every
 * listener with the old and new state, then fires and removes each callback registered for the new
 * state. Callbacks are one-shot, and cancelCallbacksForState removes them with onCancelled
 * instead. Listeners and callbacks are copied before they are called, so they may add or remove
 * entries, or change state again, during notification. ManagedService locks on the instance around
 * state changes.
 */
package com.belritra.scandium.services.managed;

import com.belritra.scandium.services.managed.ManagedService.ServiceState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServiceStateMachine {

    public interface StateCallback {
        void onReached();

        void onCancelled();
    }

    public interface StateListener {
        void onStateChange(ServiceState oldState, ServiceState newState);
    }

    private ServiceState state = ServiceState.STOPPED;
    private final Set<StateListener> listeners = new HashSet<>();
    /**
     * Each callback waits for one target state; adding the same callback again replaces its
     * target.
     */
    private final Map<StateCallback, ServiceState> callbacks = new HashMap<>();

    public ServiceState getState() {
        return state;
    }

    public void setState(ServiceState newState) {
        // Setting the current state again notifies nobody.
        if (state != newState) {
            ServiceState oldState = state;
            state = newState;
            Set<StateListener> listenersCopy;
            synchronized (listeners) {
                listenersCopy = new HashSet<>(listeners);
            }
            for (StateListener listener : listenersCopy) {
                listener.onStateChange(oldState, newState);
            }
            Set<StateCallback> callbacksCopy;
            synchronized (callbacks) {
                callbacksCopy = new HashSet<>(callbacks.keySet());
            }
            for (StateCallback callback : callbacksCopy) {
                boolean reached;
                synchronized (callbacks) {
                    // Looked up again under the lock, so a callback removed meanwhile by a nested
                    // setState or a cancel is skipped.
                    reached = newState == callbacks.get(callback);
                    if (reached) {
                        callbacks.remove(callback);
                    }
                }
                if (reached) {
                    callback.onReached();
                }
            }
        }
    }

    public void addStateListener(StateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addStateCallback(StateCallback callback, ServiceState state) {
        synchronized (callbacks) {
            callbacks.put(callback, state);
        }
    }

    public void cancelCallbacksForState(ServiceState state) {
        synchronized (callbacks) {
            for (StateCallback callback : new HashSet<>(callbacks.keySet())) {
                if (state == callbacks.get(callback)) {
                    // onCancelled runs while the callbacks lock is held, unlike onReached in
                    // setState.
                    callback.onCancelled();
                    callbacks.remove(callback);
                }
            }
        }
    }

}
