/*
 * Downloads the device configuration and its assets from the backend, using the device access
 * token. Both fetches throw DeviceAccessException before any network call if no token is present.
 * Each then runs asynchronously on OkHttp and maps the status to exactly one callback: 200 to
 * success, 304 to not modified, 401 or 403 to unauthorized, 410 to gone, and anything else to
 * error. The assets fetch also treats 404 as not modified. The stored version is passed to
 * buildGetRequest. On success the ETag header is handed over as the new version. Config JSON is
 * parsed with Gson; the assets body goes to a file under the given cache directory.
 */
package com.belritra.scandium.backend.config;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.files.TempFiles;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigApiAccess extends ApiClient {

    public interface ConfigCallback {

        void onSuccess(DeviceConfig config, String etag);

        void onNotModified();

        void onUnauthorized();

        void onGone();

        void onError();
    }

    public interface AssetsCallback {

        void onSuccess(File assetsFile, String etag);

        void onNotModified();

        void onUnauthorized();

        void onGone();

        void onError();
    }

    /**
     * Set once at construction. If it is null or has no token, every fetch throws.
     */
    private DeviceAccess deviceAccess;

    public ConfigApiAccess(Context context, String apiBaseUrl, DeviceAccess deviceAccess) {
        super(context, apiBaseUrl);
        this.deviceAccess = deviceAccess;
    }

    public void fetchConfig(String version, final ConfigCallback callback) throws DeviceAccessException {
        // Checked synchronously, so the caller gets the exception directly rather than through the
        // callback.
        if (deviceAccess == null || deviceAccess.getToken() == null) {
            throw new DeviceAccessException("Needs device access token to request the config");
        }

        Request request = buildGetRequest(deviceAccess.getToken(), version, "/api/v1/config");

        getHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ConfigApiAccess", "#getConfig error: " + e);
                        callback.onError();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("ConfigApiAccess", "#getConfig response: " + response);

                        String jsonResponse;
                        try {
                            // The whole body is read before the status is checked, so error
                            // replies are drained too. OkHttp's string() also closes the body.
                            jsonResponse = response.body().string();
                        } catch (IOException e) {
                            Log.e("ConfigApiAccess", "#getConfig read error: " + e);
                            callback.onError();
                            return;
                        }

                        Log.i("ConfigApiAccess", "#getConfig response length: " + jsonResponse.length());

                        // Gson errors on malformed JSON are caught and reported as onError. An
                        // exception thrown by onSuccess itself also lands in this catch, after
                        // onSuccess has already run.
                        if (response.code() == 200) {
                            try {
                                DeviceConfig deviceConfig = new Gson().fromJson(jsonResponse, DeviceConfig.class);
                                // The ETag header becomes the stored config version. It is null if
                                // the server sends none.
                                callback.onSuccess(deviceConfig, response.header("ETag"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onError();
                            }
                        } else if (response.code() == 304) {
                            callback.onNotModified();
                        } else if (response.code() == 401 || response.code() == 403) {
                            callback.onUnauthorized();
                        } else if (response.code() == 410) {
                            callback.onGone();
                        } else {
                            callback.onError();
                        }
                    }
                });
    }

    public void fetchAssets(String version, File cacheDirectory, final AssetsCallback callback) throws DeviceAccessException {
        if (deviceAccess == null || deviceAccess.getToken() == null) {
            throw new DeviceAccessException("Needs device access token to request the config assets");
        }

        Request request = buildGetRequest(deviceAccess.getToken(), version, "/api/v1/config/assets");

        getHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("ConfigApiAccess", "#getAssets error: " + e);
                        callback.onError();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.i("ConfigApiAccess", "#getAssets response: " + response);
                        // Only the 200 branch reads the body, so every other reply is closed at
                        // once. response.code() still works after close.
                        if (response.code() != 200) response.close();

                        if (response.code() == 200) {
                            // The body stream and cacheDirectory are passed to
                            // TempFiles.copyToTempFile, and the File it returns is given to
                            // onSuccess together with the ETag.
                            File assetsFile = TempFiles.copyToTempFile(response.body().byteStream(), cacheDirectory);
                            callback.onSuccess(assetsFile, response.header("ETag"));
                        } else if (response.code() == 304 || response.code() == 404) {
                            // Missing assets are treated like unchanged ones
                            callback.onNotModified();
                        } else if (response.code() == 401 || response.code() == 403) {
                            callback.onUnauthorized();
                        } else if (response.code() == 410) {
                            callback.onGone();
                        } else {
                            callback.onError();
                        }
                    }
                });
    }
}
