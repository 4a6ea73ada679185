/*
 * Callback that reports plain success or an error, with no result value.
 */
package com.belritra.scandium.services.events;

import com.belritra.error.ErrorInfo;

public interface SimpleCallback {
    void onSuccess();
    void onError(ErrorInfo errorInfo);
}
