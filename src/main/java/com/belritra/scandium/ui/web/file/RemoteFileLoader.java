package com.belritra.scandium.ui.web.file;

import com.belritra.scandium.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Loads task files from a server, such as the local development server, into a cache directory.
 * Every load downloads the file again, so a changed file on the server is picked up. The callback
 * runs on OkHttp's worker thread, except for a path outside the cache directory, where it runs at
 * once on the calling thread.
 */
public class RemoteFileLoader implements FileLoader {
    private final String baseUrl;
    private final File cacheDir;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public RemoteFileLoader(String baseUrl, String cacheDir) {
        this.baseUrl = baseUrl;
        this.cacheDir = new File(cacheDir);
    }

    @Override
    public void load(String uri, final FileCallback callback) {
        final String path = uri.startsWith("/") ? uri.substring(1) : uri;
        final File file = new File(cacheDir, path);
        if (!LocalFileLoader.isInside(cacheDir, file)) {
            Logger.warn("RemoteFileLoader", "Loading " + path + " refused: outside the cache directory");
            callback.onFileMissing();
            return;
        }

        Request request = new Request.Builder().url(baseUrl + "/" + path).cacheControl(CacheControl.FORCE_NETWORK).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("RemoteFileLoader", "Loading " + path + " failed: " + e.getMessage());
                callback.onFileMissing();
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean stored = false;
                try {
                    if (response.isSuccessful()) {
                        FileUtils.writeByteArrayToFile(file, response.body().bytes());
                        stored = true;
                    } else {
                        Logger.warn("RemoteFileLoader", "Loading " + path + " failed with HTTP " + response.code());
                    }
                } catch (IOException e) {
                    Logger.warn("RemoteFileLoader", "Storing " + path + " failed: " + e.getMessage());
                } finally {
                    response.close();
                }

                if (stored) {
                    callback.onFileReady(file);
                } else {
                    callback.onFileMissing();
                }
            }
        });
    }
}
