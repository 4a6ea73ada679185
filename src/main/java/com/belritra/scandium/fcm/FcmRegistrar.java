/*
 * Keeps this device's FCM token registered with the backend. The constructor installs itself as
 * the token-refresh listener and calls register, which checks Play Services and compares the
 * stored token with the current one. If they differ, it fetches the token on a background thread
 * and sends it through PushManager. Only when the backend confirms does it store the token
 * together with a checksum of the device access token, group and app version. A change in any of
 * those values invalidates the stored token, so the next register sends it again. unregister
 * deletes the instance ID and wipes the stored state.
 */
package com.belritra.scandium.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belritra.scandium.backend.push.PushManager;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.hash.HashUtils;
import com.belritra.scandium.logging.DeviceInfo;
import com.belritra.scandium.logging.DeviceInfoProvider;
import com.belritra.scandium.logging.Logger;

import java.io.IOException;

public class FcmRegistrar implements FcmIdService.TokenRefreshListener {
    private final Context context;
    private final DeviceAccess deviceAccess;
    private final String group;

    public FcmRegistrar(Context context, DeviceAccess deviceAccess, String group) {
        this.context = context;
        this.deviceAccess = deviceAccess;
        this.group = group;

        // The listener slot is static, so the most recently constructed registrar receives every
        // later refresh event.
        FcmIdService.setListener(this);

        register();
    }

    public void register() {
        if(isPlayServicesAvailable()) {
            // isRegistered is checked first, so a device whose stored token and checksum still
            // match sends nothing to the backend.
            if(!isRegistered() && deviceAccess != null) {
                registerWithFcm();
            } else {
                Logger.warn("FcmWrapperService", "Device can't register with FCM because device access is null");
            }
        } else {
            Logger.warn("FcmWrapperService", "Device doesn't have compatible Google Play Services. Skipping registration to GCM");
        }
    }

    public void unregister() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Runs even when deleteInstanceId throws; clearing both keys makes the next
                // isRegistered return false.
                getPreferences().edit().clear().apply();

                return null;
            }
        }.execute();
    }

    /**
     * True only when a stored token passes the checksum check and equals the current FCM token; a
     * token that has not been created yet (null) gives false.
     */
    public boolean isRegistered() {
        boolean registered = false;
        String storedToken = getStoredToken();

        if(storedToken != null) {
            String token = FirebaseInstanceId.getInstance().getToken();

            if (token != null) {
                registered = storedToken.equals(token);
            }
        }

        return registered;
    }

    private void registerWithFcm() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // getToken runs here on the background thread, not on the calling thread.
                String token = FirebaseInstanceId.getInstance().getToken();

                if(token != null) {
                    registerWithBackend(token);
                } else {
                    Logger.error("FcmWrapperService", "Couldn't register to FCM because token is not yet created.");
                }

                return null;
            }
        }.execute();
    }

    /**
     * The token is saved only in onRegistered, so a backend failure leaves nothing stored and the
     * next register retries.
     */
    private void registerWithBackend(final String token) {
        PushManager pushManager = new PushManager(this.context, this.group, this.deviceAccess);
        pushManager.register(token, new PushManager.PushRegisterCallback() {
            @Override
            public void onRegistered() {
                saveRegistration(token);
            }

            @Override
            public void onRegisterFailed() {
                Logger.error("FcmWrapperService", "GCM Registration not completed because couldn't be saved on the backend.");
            }
        });
    }

    // Preferences

    private String getStoredToken() {
        String token = null;
        SharedPreferences preferences = getPreferences();

        // A checksum computed from different values (for example after an app version change)
        // makes the stored token count as absent.
        if(preferences.getString("com.belritra.scandium.gcm.CHECKSUM", "").equals(computeChecksum())) {
            String storedToken = preferences.getString("com.belritra.scandium.gcm.REG_ID", "");

            // An empty stored token is treated the same as no token.
            if(!storedToken.isEmpty()) {
                token = storedToken;
            }
        }

        return token;
    }

    private void saveRegistration(String token) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("com.belritra.scandium.gcm.REG_ID", token);
        editor.putString("com.belritra.scandium.gcm.CHECKSUM", computeChecksum());
        editor.apply();
    }

    private String computeChecksum() {
        DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo(this.context);
        // Without device access only the app version is hashed; otherwise the three values are
        // concatenated before hashing, e.g. token "t", group "g" and version "1.0" give the MD5 of
        // "tg1.0".
        return this.deviceAccess == null ? HashUtils.md5(deviceInfo.getAppVersion()) : HashUtils.md5(this.deviceAccess.getToken() + this.deviceAccess.getGroup() + deviceInfo.getAppVersion());
    }

    // Helpers

    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context)
                == ConnectionResult.SUCCESS;
    }

    private SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("com.belritra.scandium.gcm", Context.MODE_PRIVATE);
    }

    // TokenRefreshListener

    @Override
    public void onTokenRefresh2() {
        // After a refresh the stored token no longer equals the new one, so register sends the new
        // token to the backend.
        register();
    }
}
