/*
 * Registers for push through a PushClient it builds itself: register looks up the app version from
 * the context, passes it with the tag to sendPush, and maps onSent and onSendFailed one-to-one
 * onto PushRegisterCallback.
 */
package com.belritra.scandium.backend.push;

import android.content.Context;

import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.logging.DeviceInfoProvider;

public class PushManager {

    private final Context context;
    private final PushClient client;

    public PushManager(Context context, String host, DeviceAccess access) {
        this.context = context;
        this.client = new PushClient(context, host, access);
    }

    /**
     * The callback fires on whatever thread PushClient reports on, not necessarily the caller's.
     */
    public void register(String tag, final PushRegisterCallback callback) {
        String version = DeviceInfoProvider.getAppVersion(context);
        client.sendPush(tag, version, new PushClient.PushSendCallback() {
            @Override
            public void onSent() {
                callback.onRegistered();
            }

            @Override
            public void onSendFailed() {
                callback.onRegisterFailed();
            }
        });
    }

    public interface PushRegisterCallback {

        void onRegistered();

        void onRegisterFailed();

    }

}
