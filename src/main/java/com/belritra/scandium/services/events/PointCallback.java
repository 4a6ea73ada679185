/*
 * Callback that reports either an x/y coordinate pair or an error.
 */
package com.belritra.scandium.services.events;

import com.belritra.error.ErrorInfo;

public interface PointCallback {
    void onSuccess(double x, double y);
    void onError(ErrorInfo errorInfo);
}
