/*
 * Adapts AuthenticationResource for app code. Successful login replies become DeviceAccess
 * objects, and HTTP statuses are mapped onto small error enums. Password or token login and
 * build-token device login both end in a DeviceAccess. Signup reports only success or a
 * SignupError. Device details for device login and signup come from DeviceInfoProvider, using the
 * context kept at construction. Every error callback also gets the raw code, so a caller can still
 * tell, for example, 500 from 1000.
 */
package com.belritra.scandium.backend.auth;

import android.content.Context;

import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.logging.DeviceInfoProvider;

import java.util.Locale;

public class DeviceAccessService {

    private final Context context;
    private final AuthenticationResource authResource;

    public DeviceAccessService(Context context, String apiBaseUrl) {
        this.context = context;
        // One AuthenticationResource serves all three operations, so they share its base URL.
        this.authResource = new AuthenticationResource(context, apiBaseUrl);
    }

    public void authenticate(AuthenticationRequest request,
                             final DeviceAccessCallback callback) {
        authResource.authenticate(request, new AuthenticationResource.AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                // The reply's group is upper-cased with Locale.US and looked up by name in
                // DeviceAccess.Group, so "abc" must match a constant ABC. Locale.US keeps the
                // casing the same on devices with other default locales, such as Turkish. A null
                // group, or one matching no constant, throws on the OkHttp thread before onSuccess
                // runs.
                DeviceAccess deviceAccess = new DeviceAccess(response.getEmail(),
                        response.getToken(),
                        response.getCustomer(),
                        DeviceAccess.Group.valueOf(response.getGroup().toUpperCase(Locale.US)),
                        null, null, false);
                callback.onSuccess(deviceAccess);
            }

            @Override
            public void onError(int errorCode) {
                // 401 maps to INVALID and 403 to OUT_OF_ACTIVATIONS. Every other code stays
                // UNKNOWN, including the transport-failure code 1000.
                DeviceAccessError error = DeviceAccessError.UNKNOWN;
                switch (errorCode) {
                    case 401:
                        error = DeviceAccessError.INVALID;
                        break;
                    case 403:
                        error = DeviceAccessError.OUT_OF_ACTIVATIONS;
                        break;
                    default:
                        // Do nothing, Error is already the UNKNOWN one
                        break;
                }
                callback.onError(error, errorCode);
            }
        });
    }

    /**
     * Logs in with a build token instead of user credentials. The request is built here, so
     * callers don't need a DeviceInfo.
     */
    public void authenticateDevice(String token,
               final DeviceAccessCallback callback) {
        DeviceAuthenticationRequest request = new DeviceAuthenticationRequest(
                token, DeviceInfoProvider.getDeviceInfo(context));

        authResource.authenticateDevice(request, new AuthenticationResource.AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                // The email is passed as null here, unlike in authenticate, whatever the reply
                // contains.
                DeviceAccess deviceAccess = new DeviceAccess(null,
                        response.getToken(),
                        response.getCustomer(),
                        DeviceAccess.Group.valueOf(response.getGroup().toUpperCase(Locale.US)),
                        null, null, false);
                callback.onSuccess(deviceAccess);
            }

            @Override
            public void onError(int errorCode) {
                // Same mapping as authenticate: 401 gives INVALID, 403 gives OUT_OF_ACTIVATIONS,
                // anything else gives UNKNOWN.
                DeviceAccessError error = DeviceAccessError.UNKNOWN;
                switch (errorCode) {
                    case 401:
                        error = DeviceAccessError.INVALID;
                        break;
                    case 403:
                        error = DeviceAccessError.OUT_OF_ACTIVATIONS;
                        break;
                    default:
                        // Do nothing, Error is already the UNKNOWN one
                        break;
                }
                callback.onError(error, errorCode);
            }
        });
    }

    public void signupCustomer(String firstName,
                               String lastName,
                               String company,
                               String countryCode,
                               String email,
                               final SignupCallback callback) {
        SignupRequest request = new SignupRequest(firstName, lastName, company, countryCode, email,
                DeviceInfoProvider.getDeviceInfo(context));
        authResource.signupCustomer(request, new AuthenticationResource.CustomerCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                // Only 409 maps to EMAIL_CONFLICT. Every other code, 1000 included, stays UNKNOWN.
                SignupError signupError = SignupError.UNKNOWN;
                switch (errorCode) {
                    case 409:
                        signupError = SignupError.EMAIL_CONFLICT;
                        break;
                    default:
                        // Do nothing, SignupError is already the UNKNOWN one
                        break;
                }
                callback.onError(signupError, errorCode);
            }
        });
    }

    /**
     * errorCode carries the code that produced the enum value, so callers can log or show details
     * UNKNOWN hides.
     */
    public interface DeviceAccessCallback {

        void onSuccess(DeviceAccess deviceAccess);
        void onError(DeviceAccessError error, int errorCode);
    }

    public interface SignupCallback {

        void onSuccess();
        void onError(SignupError error, int errorCode);
    }

    public enum DeviceAccessError {
        UNKNOWN,
        INVALID,
        OUT_OF_ACTIVATIONS
    }

    public enum SignupError {
        UNKNOWN,
        EMAIL_CONFLICT
    }
}
