package com.belritra.recognition;

/**
 * Base class for all classes representing a native component via
 * a native handle {@code long}.
 * <p>
 * <em>Do not instantiate directly.</em>
 */
public abstract class NativeHandle {
    /**
     * A handle of 0 means no native object. destroy() sets it to 0 even when the handle is not
     * owned.
     */
    protected long handle;
    protected boolean ownsHandle;

    protected NativeHandle(long handle, boolean ownsHandle) {
        this.handle = handle;
        this.ownsHandle = ownsHandle;
    }

    protected NativeHandle(long handle) {
        this(handle, true);
    }

    /**
     * Immediately destroys this object by freeing the allocated native resources.
     * <p>
     * The object is not usable anymore after this operation.
     */
    public synchronized void destroy() {
        // This guard makes destroy() idempotent, so a later call or the finalizer does not release
        // twice.
        if (ownsHandle && handle != 0) {
            try {
                // Exceptions from release are swallowed so the handle is always cleared.
                release(handle);
            } catch (Exception e) {
                // Ignore
            }
        }

        handle = 0;
    }

    public long getHandle() {
        return handle;
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    protected abstract void release(long handle);
}
