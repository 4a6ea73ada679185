/*
 * Sends a push registration to the backend: sendPush serializes a PushCreateRequest to JSON and
 * POSTs it to /api/v1/push with the device token, then reports the outcome through
 * PushSendCallback. The call is enqueued on OkHttp, so the callback runs later on an OkHttp thread
 * rather than on the caller's thread.
 */
package com.belritra.scandium.backend.push;

import android.content.Context;

import com.google.gson.Gson;
import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.backend.dto.DeviceAccess;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PushClient extends ApiClient {

    private DeviceAccess access;

    public PushClient(Context context, String host, DeviceAccess access) {
        super(context, host);
        this.access = access;
    }

    public void sendPush(String tag, String version, final PushSendCallback callback) {
        PushCreateRequest gcmCreate = new PushCreateRequest(tag, version);
        Request request = buildPostRequest(access.getToken(), "/api/v1/push", JSON, new Gson().toJson(gcmCreate));
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onSendFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 counts as sent; any other status, including other 2xx codes, is
                // reported as a failure, and the body is closed after either callback returns.
                if (response.code() == 200) {
                    callback.onSent();
                } else {
                    callback.onSendFailed();
                }
                response.body().close();
            }
        });

    }

    public interface PushSendCallback {

        void onSent();

        void onSendFailed();

    }

}
