/*
 * Downloads the SDK script from /api/v1/dev/sdk without a device token, handing the caller's
 * version to the request builder, and maps the response status onto SdkFetchCallback. A 200 body
 * is streamed into a temp file in the given directory and reported with the response's ETag as the
 * new version; 304, 401 or 403, and 410 each have their own callback, and any other status, like a
 * network failure, becomes onFetchError.
 */
package com.belritra.scandium.backend.sdk;

import android.content.Context;
import android.util.Log;

import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.files.TempFiles;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SdkResource extends ApiClient {

    public SdkResource(Context context, String host) {
        super(context, host);
    }

    public void fetchSdk(String version, File cacheDir, final SdkFetchCallback callback) {
        Request request = buildGetRequest(null, version, "/api/v1/dev/sdk");
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SdkResource", "#getSdk error: " + e);
                callback.onFetchError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i("SdkResource", "#getSdk response: " + response);
                ResponseBody parts = response.body();
                if (response.code() == 200) {
                    File dataFile = TempFiles.copyToTempFile(parts.byteStream(), cacheDir);
                    // The ETag header is null when the server sends none, and that null is passed
                    // on unchanged as the new version.
                    callback.onDownloaded(dataFile, response.header("ETag"));
                } else if (response.code() == 304) {
                    callback.onNotModified();
                } else if (response.code() == 401 || response.code() == 403) {
                    callback.onUnauthorized();
                } else if (response.code() == 410) {
                    callback.onExpired();
                } else {
                    callback.onFetchError();
                }
                // Closed after the callback returns, for every status, including the ones whose
                // body was never read.
                parts.close();
            }
        });
    }

    public interface SdkFetchCallback {

        void onDownloaded(File dataFile, String newVersion);

        void onNotModified();

        void onUnauthorized();

        void onExpired();

        void onFetchError();
    }

}
