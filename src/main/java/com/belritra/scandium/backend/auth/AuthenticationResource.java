/*
 * Sends login, device-login and signup requests to the backend with OkHttp, asynchronously. Each
 * request object becomes a JSON body through Gson, and each reply's HTTP status is turned into one
 * callback call. authenticate picks the v1 or v2 login path from the request's API version. Every
 * request uses FORCE_NETWORK. A transport failure is reported as code 1000; a status other than
 * the one success code is passed on unchanged. Callbacks run on an OkHttp dispatcher thread, not
 * on the caller's thread.
 */
package com.belritra.scandium.backend.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.logging.Logger;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthenticationResource extends ApiClient {

    public AuthenticationResource(Context context, String apiBaseUrl) {
        super(context, apiBaseUrl);
    }

    /**
     * Versions below 2, such as 1 or 0, go to /api/v1/auth. Version 2 and above go to
     * /api/v2/auth, and the builder's default of 2 lands there. The version itself is transient,
     * so Gson leaves it out of the body.
     */
    public void authenticate(AuthenticationRequest request, final AuthenticationCallback callback) {
        if (request.getApiVersion() < 2) {
            postAuthRequest("/api/v1/auth", request, callback);
        } else {
            postAuthRequest("/api/v2/auth", request, callback);
        }
    }

    private void postAuthRequest(String path,
                                 AuthenticationRequest request,
                                     final AuthenticationCallback callback) {
        // FORCE_NETWORK stops OkHttp from answering a login from its response cache.
        Request httpRequest = new Request.Builder()
                .url(getBaseUrl() + path)
                .post(RequestBody.create(JSON, new Gson().toJson(request)))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        getHttpClient()
                .newCall(httpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.errorWithThrowable("AuthenticationResource", "Authentication failed", e);
                        // 1000 is outside the HTTP status range, so callers can tell "no response
                        // at all" apart from a status the server returned.
                        callback.onError(1000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        ResponseBody body = response.body();

                        // Only 200 counts as success. Any other code goes to onError with the raw
                        // status, including other 2xx codes such as 201.
                        switch (response.code()) {
                            case 200:
                                // Gson reads the JSON stream straight into AuthenticationResponse.
                                // Fields missing from the reply stay null.
                                callback.onSuccess(new Gson()
                                        .fromJson(body.charStream(), AuthenticationResponse.class));
                                break;
                            default:
                                callback.onError(response.code());
                                break;
                        }
                        // Closing the body after dispatch hands the connection back to OkHttp. The
                        // success branch has finished reading the stream before this runs.
                        body.close();
                    }
                });
    }

    /**
     * Sends a customer build token plus device data to the fixed v1 device path. Statuses map as
     * in postAuthRequest, but a network failure here is not logged.
     */
    public void authenticateDevice(DeviceAuthenticationRequest request, final AuthenticationCallback callback) {
        Request httpRequest = new Request.Builder()
                .url(getBaseUrl() + "/api/v1/auth/device")
                .post(RequestBody.create(JSON, new Gson().toJson(request)))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        getHttpClient()
                .newCall(httpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onError(1000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        switch (response.code()) {
                            case 200:
                                callback.onSuccess(new Gson()
                                        .fromJson(response.body().charStream(), AuthenticationResponse.class));
                                break;
                            default:
                                callback.onError(response.code());
                                break;
                        }
                        response.body().close();
                    }
                });
    }

    /**
     * Signup succeeds only on 202, and no reply body is parsed. Every other status, even 200, goes
     * to onError.
     */
    public void signupCustomer(SignupRequest request, final CustomerCallback callback) {
        Request httpRequest = new Request.Builder()
                .url(getBaseUrl() + "/api/v2/auth/customer")
                .post(RequestBody.create(JSON, new Gson().toJson(request)))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        getHttpClient()
                .newCall(httpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onError(1000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        switch (response.code()) {
                            case 202:
                                callback.onSuccess();
                                break;
                            default:
                                callback.onError(response.code());
                                break;
                        }
                        response.body().close();
                    }
                });
    }

    /**
     * Used by authenticate and authenticateDevice. errorCode is either an HTTP status or 1000 for
     * a transport failure.
     */
    public interface AuthenticationCallback {

        void onSuccess(AuthenticationResponse response);

        void onError(int errorCode);
    }

    /**
     * Used by signupCustomer, with the same error-code meaning as AuthenticationCallback.
     */
    public interface CustomerCallback {

        void onSuccess();

        void onError(int errorCode);
    }
}
