/*
 * Issues token-authenticated GET requests for the task list, one task version's assets and a task
 * icon, each enqueued on OkHttp and reported through its own callback interface. Every method
 * throws DeviceAccessException before sending anything when there is no DeviceAccess or it has no
 * token. Status codes map alike across methods: 200 for data, 401 or 403 for unauthorized and 410
 * for expired where handled, with other statuses and network failures ending in the error
 * callback; downloaded bodies go to temp files in the caller's directory.
 */
package com.belritra.scandium.backend.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.files.TempFiles;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TaskResource extends ApiClient {

    private DeviceAccess access;

    public TaskResource(Context context, String host, DeviceAccess access) {
        super(context, host);
        this.access = access;
    }

    public void fetchTasks(String version, final TaskListCallback callback) throws DeviceAccessException {
        // Checked before building the request, so when the token is missing no call is enqueued
        // and no callback ever fires.
        if (access == null || access.getToken() == null) {
            throw new DeviceAccessException("Needs device access token to request tasks");
        }

        Request request = buildGetRequest(access.getToken(), version, "/api/v2/activity");
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TaskResource", "#getTasks error: " + e);
                callback.onFetchError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("TaskResource", "#getTasks response: " + response);
                String responseStr;
                try {
                    // The whole body is read into a string before the status is checked, so a read
                    // failure reports onFetchError whatever the status; string() also closes the
                    // body.
                    responseStr = response.body().string();
                } catch (IOException e) {
                    Log.e("TaskResource", "#getTasks read error: " + e);
                    callback.onFetchError();
                    return;
                }
                Log.i("TaskResource", "#getTasks body: " + responseStr);

                if (response.code() == 200) {
                    try {
                        // A 200 body is parsed as a JSON array of Task, and the ETag, null when
                        // absent, is passed as the new version; a parse failure, or an exception
                        // thrown from inside onTasksFetched, ends in onFetchError.
                        Task[] tasks = new Gson().fromJson(responseStr, Task[].class);
                        callback.onTasksFetched(tasks, response.header("ETag"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFetchError();
                    }
                } else if (response.code() == 304) {
                    callback.onNotModified();
                } else if (response.code() == 401 || response.code() == 403) {
                    callback.onUnauthorized();
                } else if (response.code() == 410) {
                    callback.onExpired();
                } else {
                    callback.onFetchError();
                }
            }
        });
    }

    public void fetchAssets(Task task, final File cacheDir, final AssetCallback callback) throws DeviceAccessException {
        if (access == null || access.getToken() == null) {
            throw new DeviceAccessException("Needs device access token to request task assets");
        }

        // For task id "abc" at version "3" the path is /api/v2/activity/abc/3; Locale.US keeps the
        // formatting independent of the device locale.
        Request request = buildGetRequest(access.getToken(), null, String.format(Locale.US, "/api/v2/activity/%s/%s", task.getId(), task.getVersion()));
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TaskResource", "#getAssets error: " + e);
                callback.onFetchError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i("TaskResource", "#getAssets response: " + response);
                ResponseBody parts = response.body();
                if (response.code() == 200) {
                    File dataFile = TempFiles.copyToTempFile(parts.byteStream(), cacheDir);
                    callback.onDownloaded(dataFile, response.header("ETag"));
                } else if (response.code() == 304 || response.code() == 404) {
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

    public void fetchIcon(Task task, int maxSize, final File cacheDir, final IconCallback callback) throws DeviceAccessException {
        if (access == null || access.getToken() == null) {
            throw new DeviceAccessException("Needs device access token to request task icons");
        }

        // With maxSize 300 this yields /api/v2/activity/<id>/icon?resize=300x300; Locale.US keeps
        // the digits ASCII on devices that use other numeral systems.
        Request request = buildGetRequest(access.getToken(), null, String.format(Locale.US, "/api/v2/activity/%s/icon?resize=%dx%d", task.getId(), maxSize, maxSize));
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TaskResource", "#getIcon error: " + e);
                callback.onIconError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i("TaskResource", "#getIcon response: " + response);
                ResponseBody parts = response.body();
                if (response.code() == 200) {
                    File dataFile = TempFiles.copyToTempFile(parts.byteStream(), cacheDir);
                    callback.onIconDownloaded(dataFile);
                } else if (response.code() == 404) {
                    callback.onNotFound();
                } else if (response.code() == 401 || response.code() == 403) {
                    callback.onUnauthorized();
                } else {
                    callback.onIconError();
                }
                parts.close();
            }
        });
    }

    public interface TaskListCallback {

        void onTasksFetched(Task[] tasks, String newVersion);

        void onNotModified();

        void onUnauthorized();

        void onExpired();

        void onFetchError();
    }

    public interface AssetCallback {

        void onDownloaded(File dataFile, String newVersion);

        void onNotModified();

        void onUnauthorized();

        void onExpired();

        void onFetchError();
    }

    public interface IconCallback {

        void onIconDownloaded(File dataFile);

        void onNotFound();

        void onUnauthorized();

        void onIconError();
    }

}
