/*
 * Opens a URI in whichever activity handles ACTION_VIEW for it, with a MIME type taken from its
 * file extension. A file URI under the app's private files directory is first copied into an
 * "openUriCache" folder in external cache, and the intent points at the copy. On failure the
 * callback hears at once. On success it waits for onOpenSucceeded, which clears the cache folder
 * and reports success once. The other getters read task, token, config and session data.
 */
package com.belritra.scandium.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.AppConfig;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.backend.dto.DeviceConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

/**
 * Opens generic URIs with a matching activity.
 */
public class UriOpener {

    @Inject
    BelritraBootstrap appComponent;

    public interface UriOpenCallback {
        void onSuccess();
        void onFailure();
    }

    private final BridgeHost configProvider;
    private final ActivityHost activity;
    private final Context context;
    private UriOpenCallback pendingCallback = null;
    private final File cacheDir;

    public UriOpener(Context context, BridgeHost configProvider, ActivityHost activity) {
        this.context = context;
        this.configProvider = configProvider;
        this.activity = activity;
        // Every copy goes into this one folder, and each cleanup deletes the whole folder,
        // including copies made for other pending opens.
        this.cacheDir = new File(this.context.getExternalCacheDir(), "openUriCache");

        ScandiumApplication.applicationComponent.inject(this);
    }

    public synchronized void openUri(String uri, UriOpenCallback callback) {
        Uri parsedUri = Uri.parse(uri);
        if (parsedUri != null) {
            // Only paths inside getFilesDir are copied; other file paths and other schemes pass
            // through unchanged.
            if ("file".equals(parsedUri.getScheme()) && parsedUri.getPath().startsWith(context.getFilesDir().getAbsolutePath())) {
                cacheDir.mkdirs();
                // The name is "tmp", then the current time in milliseconds, then the last path
                // segment. Repeated opens of report.pdf thus get distinct names that still end in
                // report.pdf, keeping the extension for getMimeType.
                File copyToCacheFile = new File(cacheDir, "tmp" + System.currentTimeMillis() + parsedUri.getLastPathSegment());
                try {
                    FileUtils.copyFile(new File(parsedUri.getPath()), copyToCacheFile);
                    parsedUri = Uri.parse("file://" + copyToCacheFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure();
                    FileUtils.deleteQuietly(cacheDir);
                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(parsedUri, getMimeType(parsedUri.getPath()));
            // startActivity is called only when at least one activity resolves the intent;
            // otherwise the cache is cleared and the caller gets onFailure.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                // Replaces any earlier pending callback, so onOpenSucceeded answers only the
                // latest open.
                pendingCallback = callback;
                context.startActivity(intent);
            } else {
                FileUtils.deleteQuietly(cacheDir);
                callback.onFailure();
            }
        } else {
            callback.onFailure();
        }
    }

    /**
     * "/a/report.pdf" yields extension "pdf" and type "application/pdf". An extension with no
     * known type yields null, and the intent then carries no type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public DeviceConfig getDeviceConfig() {
        return appComponent.getDataService().getAssetStore().getConfig();
    }

    public AppConfig.Environment getDeviceInfo() {
        return appComponent.getSessionManager().getCurrentEnvironment();
    }

    public String getTaskId() {
        return configProvider.getTask().getId();
    }

    public String getToken() {
        return appComponent.getDeviceAccessManager().getDeviceAccess().getToken();
    }

    /**
     * Returns the session's backend URL.
     */
    public String getDeviceName() {
        return appComponent.getSessionManager().getBackendUrl();
    }

    public void finishActivity() {
        activity.finish();
    }

    /**
     * The pending callback is cleared after it runs, so a repeated call deletes the cache again
     * but reports success only once.
     */
    public synchronized void onOpenSucceeded() {
        FileUtils.deleteQuietly(cacheDir);
        if (pendingCallback != null) {
            pendingCallback.onSuccess();
            pendingCallback = null;
        }
    }
}
