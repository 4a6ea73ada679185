/*
 * Runs a configuration refresh: fetch the config, store it, then fetch and extract the assets,
 * with each step tracked as a Job on the caller's JobsMonitor. load registers one job, and
 * loadAssets registers a second when the config reply is 200 or 304. The assets step runs both
 * after a new config and when the config is unchanged. Unauthorized, gone and other errors stop
 * the current job with UNAUTHORIZED, EXPIRED or UNKNOWN. The config job finishes as soon as the
 * assets request has been enqueued, without waiting for the assets result.
 */
package com.belritra.scandium.backend.config;

import android.content.Context;

import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.Job;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;

import java.io.File;

public class ConfigLoader {

    private final ConfigStore store;
    private final ConfigApiAccess apiAccess;

    public ConfigLoader(Context context,
                        ConfigStore store,
                        DeviceAccess deviceAccess,
                        String apiUrl) {
        this.store = store;
        this.apiAccess = new ConfigApiAccess(context, apiUrl, deviceAccess);
    }

    public void load(final JobsMonitor monitor,
                     boolean force) throws DeviceAccessException {
        // The job is registered before the request starts, so the monitor already knows of it
        // while the request is pending.
        final Job job = new Job();
        monitor.addJob(job);

        // A forced load sends a null version instead of the stored one. After clear(), the stored
        // version is null anyway.
        apiAccess.fetchConfig(force ? null : this.store.getVersion(),
                new ConfigApiAccess.ConfigCallback() {
            @Override
            public void onSuccess(DeviceConfig config, String version) {
                // The config is written and listeners are told before the assets step starts. A
                // missing token in loadAssets is only printed here, and the config job still
                // finishes.
                store.updateConfig(config, version);
                try {
                    loadAssets(monitor);
                } catch (DeviceAccessException e) {
                    e.printStackTrace();
                }
                // Finished with true after a 200 and with false after a 304 in onNotModified.
                job.notifyFinished(true);
            }

            @Override
            public void onNotModified() {
                try {
                    loadAssets(monitor);
                } catch (DeviceAccessException e) {
                    e.printStackTrace();
                }
                job.notifyFinished(false);
            }

            @Override
            public void onUnauthorized() {
                job.notifyStopped(JobsMonitor.Reason.UNAUTHORIZED);
            }

            @Override
            public void onGone() {
                job.notifyStopped(JobsMonitor.Reason.EXPIRED);
            }

            @Override
            public void onError() {
                job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
            }
        });
    }

    private void loadAssets(final JobsMonitor monitor) throws DeviceAccessException {
        final Job job = new Job();
        monitor.addJob(job);

        try {
        // Uses the stored assets version and the store's cache directory for the temporary
        // download.
        apiAccess.fetchAssets(store.getAssetsVersion(),
                store.getCacheDirectory(),
                new ConfigApiAccess.AssetsCallback() {
                    @Override
                    public void onSuccess(File assetsFile, String version) {
                        // Extraction runs before the version is recorded, so a failed extraction
                        // leaves the old assets version stored and stops the job.
                        if (!store.extractAssets(assetsFile, store.getDir())) {
                            // Extraction failed, so the job stops with UNKNOWN and no new assets
                            // version is stored.
                            job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
                            return;
                        }
                        store.updateAssetsVersion(version);
                        job.notifyFinished(true);
                    }

                    @Override
                    public void onNotModified() {
                        // The assets are unchanged, or answered 404, so the job finishes with
                        // false and no version is written.
                        job.notifyFinished(false);
                    }

                    @Override
                    public void onUnauthorized() {
                        job.notifyStopped(JobsMonitor.Reason.UNAUTHORIZED);
                    }

                    @Override
                    public void onGone() {
                        job.notifyStopped(JobsMonitor.Reason.EXPIRED);
                    }

                    @Override
                    public void onError() {
                        job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
                    }
                });
        } catch (DeviceAccessException e) {
            // The job was already added to the monitor, so it is stopped before the exception is
            // rethrown, rather than left open.
            job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
            throw e;
        }
    }
}
