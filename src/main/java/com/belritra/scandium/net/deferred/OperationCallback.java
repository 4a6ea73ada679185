package com.belritra.scandium.net.deferred;

import com.belritra.scandium.net.ErrorCallback;

/**
 * Callback for operations on requests.
 */
public interface OperationCallback extends ErrorCallback {
    /**
     * Notifies the callback that the operation was completed successfully.
     */
    void onSuccess();
}
