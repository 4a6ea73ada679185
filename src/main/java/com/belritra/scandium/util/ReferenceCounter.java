package com.belritra.scandium.util;

/**
 * Implements basic reference counting.
 * It is used to count references to an object and listen to the last release call.
 */
public class ReferenceCounter {
    private int refCount;
    private ReleaseListener listener;

    /**
     * For example, a start count of 2 means the second release() fires the listener. With a null
     * listener it only counts.
     */
    public ReferenceCounter(int refCount, ReleaseListener listener) {
        this.refCount = refCount;
        this.listener = listener;
    }

    public synchronized void release() {
        this.refCount--;
        // Fires only on the call that moves the count to exactly 0. Further calls take it below 0
        // without firing again.
        if (this.refCount == 0 && this.listener != null) {
            this.listener.onReleased();
        }
    }

    /**
     * Receive a callback once the reference counter reaches 0 after some release() calls.
     */
    public interface ReleaseListener {

        /**
         * Receive a callback once the reference counter reaches 0 after some release() calls.
         */
        void onReleased();
    }
}
