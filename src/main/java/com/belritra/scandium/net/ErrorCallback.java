/*
 * Single callback through which a failure is reported as an ErrorInfo value.
 */
package com.belritra.scandium.net;

import com.belritra.error.ErrorInfo;

public interface ErrorCallback {

    void onError(ErrorInfo error);

}
