/*
 * Task presenter that shows a task from locally cached files, downloading whatever is missing
 * first. onInitialize works as a step machine: it checks the SDK cache, then the task's assets,
 * and starts the first missing download. Each successful download calls onInitialize again, and
 * only when nothing is missing does it clear the snackbar and call refresh. Every failure shows a
 * snackbar whose retry action reruns onInitialize from the top. getAssetsLoader reads from the
 * task's cache directory.
 */
package com.belritra.scandium.ui.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belritra.scandium.R;
import com.belritra.scandium.auth.DataService;
import com.belritra.scandium.auth.DownloadService;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.ui.UiComponent;
import com.belritra.scandium.ui.web.file.FileLoader;
import com.belritra.scandium.ui.web.file.LocalFileLoader;
import com.belritra.scandium.logging.ResourceProvider;

import javax.inject.Inject;

/**
 * Task presenter that downloads the SDK and the task assets before showing the task.
 */
public class DownloadActivity extends TaskPresenter {

    /**
     * Gives access to the data store, the cache manager and the download service.
     */
    @SuppressWarnings("WeakerAccess")
    @Inject BelritraBootstrap sdkManager;
    /**
     * Resolves the snackbar texts.
     */
    @SuppressWarnings("WeakerAccess")
    @Inject ResourceProvider stringResolver;

    /**
     * @param uiComponent component used for injection
     * @param task optional task
     * @param viewFactory task view
     */
    public DownloadActivity(@NonNull UiComponent uiComponent,
                            @Nullable Task task,
                            @NonNull TaskView viewFactory) {
        super(uiComponent, task, viewFactory);
    }

    @Override
    protected void setupScreen(UiComponent uiComponent) {
        uiComponent.inject(this);
    }

    @Override
    public FileLoader getAssetsLoader() {
        // Assets are read from the local cache directory of the current task.
        return new LocalFileLoader(getAssetsDirectory());
    }

    private String getAssetsDirectory() {
        // Without a task the path is an empty string, and the loader is built with it all the
        // same.
        return null != this.getTask() ? sdkManager.getDataService().getCacheManager()
                .getTaskDir(this.getTask()).getAbsolutePath() :
                "";
    }

    @Override
    protected void onInitialize() {
        // Both services are taken once per run; recursive calls fetch them again.
        DataService dataService = sdkManager.getDataService();
        DownloadService downloadService = sdkManager.getSyncService();

        // SDK not downloaded yet
        if (null == dataService.getDbStore().getCachedSdk() ) {
            // Shows progress text with no action while the SDK downloads.
            this.showSnackbar(this.stringResolver.getString(R.string.downloading_activity_sdk), null, null);

            // Success moves on to the asset check through a fresh onInitialize call.
            downloadService.downloadSdk(new DownloadService.DownloadCallback() {
                @Override
                public void onSuccess() {
                    onInitialize();
                }

                @Override
                public void onFailure(JobsMonitor.Reason reason) {
                    showSnackbar(stringResolver.getString(R.string.downloading_activity_sdk_failed),
                            stringResolver.getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onInitialize();
                                }
                            });
                }
            });

        } else if (null != this.getTask() && !dataService.getCacheManager().hasAssets(this.getTask())) {
            // Reached only when the SDK is cached, a task exists and its assets are missing; with
            // no task the flow goes straight to refresh.
            this.showSnackbar(this.stringResolver.getString(R.string.downloading_activity_assets), null, null);

            try {
                // downloadTask can throw DeviceAccessException here, before any callback is
                // registered.
                downloadService.downloadTask(this.getTask(), new DownloadService.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the next run finds the assets present and goes on to refresh.
                        onInitialize();
                    }

                    @Override
                    public void onFailure(JobsMonitor.Reason reason) {
                        showAssetsFailed();
                    }
                });
            } catch (DeviceAccessException ex) {
                // No callback runs, so the failure snackbar with a retry action is shown here.
                ex.printStackTrace();
                // The stack trace is printed to standard error before the retry snackbar is shown.
                showAssetsFailed();
            }
        } else {
            // everything is available, hide the snackbar and show the task
            this.showSnackbar(null, null, null);
            // Reached only once the SDK and any task assets are present.
            this.refresh();
        }
    }

    /**
     * Shared asset failure message; retry starts again from the SDK check, so a cached SDK is
     * simply passed over.
     */
    private void showAssetsFailed() {
        showSnackbar(stringResolver.getString(R.string.downloading_activity_assets_failed),
                stringResolver.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInitialize();
                    }
                });
    }
}
