/*
 * Verifies a third-party token by handing it to ThirdPartyAuthResource, which makes the HTTP call,
 * and turning that resource's two-outcome listener into AuthCallback. A verified token reaches
 * onVerified, and every other outcome reaches onError.
 */
package com.belritra.scandium.backend.auth2;

import android.content.Context;

import com.belritra.scandium.backend.dto.DeviceAccess;

public class ThirdPartyAuthManager {

    public enum AuthError {
        UNKNOWN
    }

    public interface AuthCallback {
        void onVerified();
        void onError(AuthError authError);
    }

    private final ThirdPartyAuthResource resource;

    public ThirdPartyAuthManager(Context context, String host, DeviceAccess deviceAccess) {
       resource = new ThirdPartyAuthResource(context, host, deviceAccess);
    }

    public void verifyToken(String token, final AuthCallback callback) {
        resource.verifyToken(token, new ThirdPartyAuthResource.AuthListener() {
            @Override
            public void onVerified() {
                callback.onVerified();
            }

            @Override
            public void onRejected() {
                // The resource reports a non-200 reply and a network failure the same way, so both
                // end up as UNKNOWN here.
                callback.onError(AuthError.UNKNOWN);
            }
        });
    }
}
