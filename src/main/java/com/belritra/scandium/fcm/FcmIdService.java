/*
 * Forwards FCM token-refresh events to one static listener set through setListener; a later call
 * replaces the earlier listener, and with no listener set a refresh is ignored.
 */
package com.belritra.scandium.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmIdService extends FirebaseInstanceIdService {
    private static TokenRefreshListener listener = null;

    public static void setListener(TokenRefreshListener listener) {
        FcmIdService.listener = listener;
    }

    @Override
    public void onTokenRefresh() {
        if(listener != null) {
            listener.onTokenRefresh2();
        }
    }

    public interface TokenRefreshListener {
        void onTokenRefresh2();
    }
}
