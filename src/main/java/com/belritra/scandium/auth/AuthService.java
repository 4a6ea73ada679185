/*
 * Handles device pairing, user logins and the decision whether a user must authenticate before
 * using the app. Each login method builds an authentication request. When the device is not yet
 * paired, it first starts a DataResetter and hands the send to that reset's listener; otherwise it
 * sends at once. Backend login responses pass through wrapCallback, which stores the access,
 * resets data again when a different email logs in, and refreshes push registration. getAuthMode
 * reads the security section of the device config and combines it with two in-memory session flags
 * and values persisted in DevicePreferences.
 */
package com.belritra.scandium.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belritra.scandium.backend.auth.AuthenticationRequest;
import com.belritra.scandium.backend.auth.DeviceAccessService;
import com.belritra.scandium.backend.auth2.ThirdPartyAuthManager;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.fcm.FcmRegistrar;
import com.belritra.scandium.logging.DeviceInfoProvider;
import com.belritra.scandium.logging.Logger;

import javax.inject.Inject;

public class AuthService {
    /**
     * These are field-injected and stay null until injection runs; the constructor does not
     * inject. Injection must therefore happen before dispatchRequest or refreshPushRegistration is
     * used.
     */
    @Inject
    FcmRegistrar fcmService = null;
    @Inject
    DeviceAccessService authBackend = null;

    private final Context context;
    private final AppConfig appConfig;
    private final DevicePreferences preferences;
    private final DeviceAccessManager accessStore;
    private final DataService configStore;
    /**
     * These are cleared only by resetSessionFlags. They limit APP_START authentication to one
     * session, while PAIRING relies on the persisted flag instead.
     */
    private boolean sessionInternalAuthDone = false;
    private boolean sessionThirdPartyVerified = false;

    public enum AuthMode {
        NONE,
        INTERNAL,
        EXTERNAL
    }

    public AuthService(@NonNull Context context, @NonNull AppConfig appConfig, @NonNull DevicePreferences preferences, @NonNull DeviceAccessManager accessStore, @NonNull DataService configStore) {
        this.context = context;
        this.appConfig = appConfig;
        this.preferences = preferences;
        this.accessStore = accessStore;
        this.configStore = configStore;
    }

    /**
     * Clears only the in-memory flags; the persisted internal-success flag and stored external
     * token are not touched here.
     */
    protected void resetSessionFlags() {
        sessionInternalAuthDone = false;
        sessionThirdPartyVerified = false;
    }

    /**
     * Sends the signup through a new DeviceAccessService for the current environment's backend
     * URL. The result goes straight to the caller's callback, so nothing is stored here.
     */
    public void registerDevice(String token, String firstname, String lastname, String zipCode, String organizationId, DeviceAccessService.SignupCallback callback) {
        String backendUrl = appConfig.getBackendUrl();
        new DeviceAccessService(context, backendUrl).signupCustomer(token, firstname, lastname, zipCode, organizationId, callback);
    }

    /**
     * Without a config store the mode is NONE. Calling this can clear the stored external token
     * through isExternalAuthRequired, so it is not a pure query.
     */
    public AuthMode getAuthMode() {
        DeviceConfig.Security security = configStore != null ? configStore.getAssetStore().getConfig().getSecurity() : null;
        return resolveAuthMode(security);
    }

    /**
     * External auth takes precedence: when it is active the internal setting is never consulted.
     * For example, with external inactive and internal active at PAIRING frequency, the mode is
     * INTERNAL until a non-cached login sets the persisted success flag, then NONE.
     */
    private AuthMode resolveAuthMode(DeviceConfig.Security security) {
        if (security == null) {
            return AuthMode.NONE;
        }
        DeviceConfig.Security.UserAuthentication internal = security.getInternalUserAuth();
        DeviceConfig.Security.UserAuthentication external = security.getExternalUserAuth();
        if (external != null && external.isActive()) {
            return isExternalAuthRequired(external) ? AuthMode.EXTERNAL : AuthMode.NONE;
        } else {
            if (internal != null && internal.isActive()) {
                return isInternalAuthRequired(internal) ? AuthMode.INTERNAL : AuthMode.NONE;
            } else {
                return AuthMode.NONE;
            }
        }
    }

    /**
     * For APP_START frequency, a token left from an earlier session is discarded until
     * verifyThirdPartyToken succeeds in this one. With any other frequency a stored token is kept
     * and satisfies the check.
     */
    private boolean isExternalAuthRequired(@NonNull DeviceConfig.Security.UserAuthentication auth) {
        if (auth.getAuthFrequency().getType() == DeviceConfig.AuthFrequencyType.APP_START && !sessionThirdPartyVerified) {
            storeExternalToken(null);
        }
        return getExternalToken() == null;
    }

    /**
     * Frequency types other than APP_START and PAIRING never require internal auth.
     */
    private boolean isInternalAuthRequired(@NonNull DeviceConfig.Security.UserAuthentication auth) {
        boolean requireAuth = false;
        if (auth.getAuthFrequency().getType() == DeviceConfig.AuthFrequencyType.APP_START) {
            requireAuth = !sessionInternalAuthDone;
        } else if (auth.getAuthFrequency().getType() == DeviceConfig.AuthFrequencyType.PAIRING) {
            requireAuth = !isInternalAuthSuccess();
        }
        return requireAuth;
    }

    /**
     * A paired device answers from the stored access without a network call. An unpaired one is
     * reset first, then authenticates by token with fromCache set, so storeAccess does not mark
     * internal user auth as done.
     */
    public void loginWithToken(final String token, final DeviceAccessService.DeviceAccessCallback callback) {
        if (!accessStore.isPaired()) {
            startAuthFlow(new DataResetter.ResetListener() {
                @Override
                public void onReset() {
                    String backendUrl = appConfig.getBackendUrl();
                    new DeviceAccessService(context, backendUrl).authenticateDevice(token,
                            wrapCallback(callback, true));
                }
            });
        } else {
            callback.onSuccess(accessStore.getDeviceAccess());
        }
    }

    /**
     * Here the password goes into the request's token field, unlike loginWithPassword. Paired
     * devices send at once; unpaired ones send only from the reset listener.
     */
    public void loginWithCredentials(final String username, final String password, final DeviceAccessService.DeviceAccessCallback callback) {
        final AuthenticationRequest.AuthenticationRequestBuilder request = new AuthenticationRequest
                .AuthenticationRequestBuilder()
                .setEmail(username)
                .setToken(password);

        if (!accessStore.isPaired()) {
            startAuthFlow(new DataResetter.ResetListener() {
                @Override
                public void onReset() {
                    dispatchRequest(request, callback);
                }
            });
        } else {
            dispatchRequest(request, callback);
        }
    }

    public void loginWithPassword(final String username, final String password, final DeviceAccessService.DeviceAccessCallback callback) {
        final AuthenticationRequest.AuthenticationRequestBuilder request = new AuthenticationRequest
                .AuthenticationRequestBuilder()
                .setEmail(username)
                .setPassword(password);

        if (!accessStore.isPaired()) {
            startAuthFlow(new DataResetter.ResetListener() {
                @Override
                public void onReset() {
                    dispatchRequest(request, callback);
                }
            });
        } else {
            dispatchRequest(request, callback);
        }
    }

    /**
     * The token is sent as the password, and the request is marked with API version 1.
     */
    public void loginWithLegacyToken(final String email, final String token, final DeviceAccessService.DeviceAccessCallback callback) {
        final AuthenticationRequest.AuthenticationRequestBuilder request = new AuthenticationRequest
                .AuthenticationRequestBuilder()
                .setEmail(email)
                .setPassword(token)
                .setApiVersion(1);

        if (!accessStore.isPaired()) {
            startAuthFlow(new DataResetter.ResetListener() {
                @Override
                public void onReset() {
                    dispatchRequest(request, callback);
                }
            });
        } else {
            dispatchRequest(request, callback);
        }
    }

    /**
     * Device info is added at send time so every credential path carries it. The wrapped callback
     * uses fromCache false, so a successful response marks internal auth as done.
     */
    private void dispatchRequest(AuthenticationRequest.AuthenticationRequestBuilder builder, final DeviceAccessService.DeviceAccessCallback callback) {
        builder.setDeviceInfo(DeviceInfoProvider.getDeviceInfo(context));
        authBackend.authenticate(builder.build(), wrapCallback(callback, false));
    }

    /**
     * A null caller callback is allowed; storing and the push refresh still run.
     */
    private DeviceAccessService.DeviceAccessCallback wrapCallback(final DeviceAccessService.DeviceAccessCallback callback, final boolean fromCache) {
        return new DeviceAccessService.DeviceAccessCallback() {
            @Override
            public void onSuccess(final DeviceAccess access) {
                DeviceAccess currentAccess = accessStore.getDeviceAccess();
                // A different email from the stored access triggers a data reset before the new
                // access is stored. This keeps the previous user's data from staying alongside it.
                // An access paired by build token has no email, so there is no previous user.
                if (currentAccess != null && currentAccess.getEmail() != null && !access.getEmail().equals(currentAccess.getEmail())) {
                    Logger.error(TAG, "Logging in with a different user");
                    startAuthFlow(new DataResetter.ResetListener() {
                        @Override
                        public void onReset() {
                            storeAccess(access, fromCache);
                            if (callback != null) {
                                callback.onSuccess(access);
                            }
                        }
                    });
                } else {
                    storeAccess(access, fromCache);
                    if (callback != null) {
                        callback.onSuccess(access);
                    }
                }
                // This is called directly in onSuccess rather than in the reset listener, so it
                // does not wait for a reset started above.
                refreshPushRegistration();
            }

            @Override
            public void onError(DeviceAccessService.DeviceAccessError error, int messageId) {
                if (callback != null) {
                    callback.onError(error, messageId);
                }
            }
        };
    }

    public void refreshPushRegistration() {
        fcmService.register();
    }

    /**
     * The reset starts with no follow-up listener, and the stored access is cleared right after
     * the reset call returns.
     */
    public void logout() {
        startAuthFlow(null);
        accessStore.setAccess(null);
    }

    /**
     * Only a non-cached access sets both the persisted internal-success flag and the session flag.
     */
    public void storeAccess(DeviceAccess access, boolean fromCache) {
        accessStore.setAccess(access);
        if (!fromCache) {
            markInternalAuthSuccess();
            sessionInternalAuthDone = true;
        }
    }

    /**
     * Verification uses the currently stored device access. On success the token is persisted and
     * the session flag set, so isExternalAuthRequired reports false until resetSessionFlags runs.
     * The caller's callback is used without a null check.
     */
    public void verifyThirdPartyToken(final String token, final AuthCallback callback) {
        String url = appConfig.getBackendUrl();
        ThirdPartyAuthManager manager = new ThirdPartyAuthManager(context, url, accessStore.getDeviceAccess());
        manager.verifyToken(token, new ThirdPartyAuthManager.AuthCallback() {
            @Override
            public void onVerified() {
                Logger.info(TAG, "Third party token verified");
                storeExternalToken(token);
                sessionThirdPartyVerified = true;
                callback.onSuccess();
            }

            @Override
            public void onError(ThirdPartyAuthManager.AuthError authError) {
                callback.onError();
            }
        });
    }

    /**
     * Each call creates a new DataResetter that receives this service and the listener to run
     * after the reset; a null listener means nothing follows.
     */
    private void startAuthFlow(DataResetter.ResetListener callback) {
        DataResetter resetter = new DataResetter(context, appConfig, preferences, this, configStore,
                fcmService, callback);
        resetter.reset();
    }

    private void markInternalAuthSuccess() {
        preferences.putValue("com.belritra.scandium.device.INTERNAL_AUTH", "com.belritra.scandium.device.INTERNAL_AUTH_SUCCESS", true);
    }

    private boolean isInternalAuthSuccess() {
        return preferences.getBoolean("com.belritra.scandium.device.INTERNAL_AUTH", "com.belritra.scandium.device.INTERNAL_AUTH_SUCCESS", false);
    }

    private void storeExternalToken(String token) {
        preferences.putValue("com.belritra.scandium.device.EXTERNAL_AUTH", "com.belritra.scandium.device.EXTERNAL_AUTH_TOKEN", token);
    }

    private String getExternalToken() {
        return preferences.getString("com.belritra.scandium.device.EXTERNAL_AUTH", "com.belritra.scandium.device.EXTERNAL_AUTH_TOKEN");
    }

    public interface AuthCallback {
        void onSuccess();
        void onError();
    }

    private static final String TAG = "AuthService";
}
