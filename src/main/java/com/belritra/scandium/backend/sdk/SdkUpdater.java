/*
 * Refreshes the cached SDK script: update registers a Job with the caller's monitor, asks
 * SdkResource for the SDK using the stored version and the cache directory, and settles the job
 * from the outcome. A new download replaces sdk.js in the cache and only then records its version
 * in the ConfigStore; not-modified finishes the job with no change, and auth, expiry or fetch
 * errors stop it with the matching reason.
 */
package com.belritra.scandium.backend.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belritra.scandium.backend.Job;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.config.ConfigStore;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SdkUpdater {

    private final ConfigStore sdkStore;
    private final SdkCache cache;
    private final SdkResource resource;

    public SdkUpdater(@NonNull Context context, @NonNull ConfigStore sdkStore, @NonNull SdkCache cache, @NonNull String host) {
        this.sdkStore = sdkStore;
        this.cache = cache;
        this.resource = new SdkResource(context, host);
    }

    public void update(JobsMonitor monitor) {
        final Job job = new Job();
        monitor.addJob(job);

        resource.fetchSdk(sdkStore.getSdkVersion(), cache.getCacheDirectory(), new SdkResource.SdkFetchCallback() {
            @Override
            public void onDownloaded(File file, String newVersion) {
                synchronized (this) {
                    try {
                        File sdk = new File(cache.getDir(), "sdk.js");
                        // The old file is removed first because Commons IO moveFile refuses to
                        // move onto an existing destination.
                        if (sdk.exists()) {
                            sdk.delete();
                        }
                        FileUtils.moveFile(file, sdk);
                    } catch (IOException e) {
                        e.printStackTrace();
                        job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
                        return;
                    }
                }
                // Reached only after a successful move, so a failed move keeps the old version and
                // the next update asks for the SDK again.
                sdkStore.updateSdkVersion(newVersion);
                job.notifyFinished(true);
            }

            @Override
            public void onNotModified() {
                job.notifyFinished(false);
            }

            @Override
            public void onUnauthorized() {
                job.notifyStopped(JobsMonitor.Reason.UNAUTHORIZED);
            }

            @Override
            public void onExpired() {
                job.notifyStopped(JobsMonitor.Reason.EXPIRED);
            }

            @Override
            public void onFetchError() {
                job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
            }
        });
    }

}
