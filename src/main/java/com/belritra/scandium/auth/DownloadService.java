/*
 * Runs the download steps for configuration, SDK, tasks, task icons and version info, and turns
 * each loader's JobsMonitor events into one DownloadCallback outcome. Every download method builds
 * its own anonymous JobsMonitor, hands it to one of the injected loaders, and has it log the
 * result and forward it to the optional callback. The config download is the only chained one: its
 * monitor starts the SDK and task downloads when AuthService reports auth mode NONE. The loader
 * fields are filled by field injection after construction, so injectDownloadService must run
 * before any download method is called, or the null fields throw.
 */
package com.belritra.scandium.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.Job;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.backend.config.ConfigLoader;
import com.belritra.scandium.backend.sdk.SdkUpdater;
import com.belritra.scandium.backend.task.TaskDownloader;
import com.belritra.scandium.backend.task.TaskIconLoader;
import com.belritra.scandium.backend.version.VersionSyncManager;
import com.belritra.scandium.logging.Logger;

import javax.inject.Inject;

/**
 * Keeps only the AuthService it is given and the four injected loaders, so nothing is shared
 * between requests. Each call gets its own monitor and its own callback.
 */
public class DownloadService {
	/**
	 * Read only when the config load finishes, to choose whether the SDK and task stage follows.
	 */
	private final AuthService sdkState;
	
	/**
	 * Package-visible rather than private so that DownloadServiceMembersInjector, in the same
	 * package, can assign it directly.
	 */
	@Inject
	ConfigLoader configLoader;
	
	@Inject
	TaskDownloader taskLoader;
	
	@Inject
	SdkUpdater sdkLoader;
	
	@Inject 
	VersionSyncManager versionLoader;
	
	/**
	 * Receives the outcome of a request: onSuccess when the monitor finishes, or onFailure with
	 * the monitor's stop Reason. Every use here checks for null first, so callers may pass none.
	 */
	public interface DownloadCallback {
	    void onSuccess();
	    void onFailure(JobsMonitor.Reason reason);
	}

	public DownloadService(@NonNull AuthService sdkState) {
		this.sdkState = sdkState;
	}
	
	/**
	 * Shorthand with no callback, so the outcome is only logged.
	 */
	public void downloadConfig(boolean forceSdk) throws DeviceAccessException {
	    downloadConfig(null, forceSdk);
	}

	/**
	 * Runs the full chain with forceTasks false, so neither the config load nor the task update is
	 * forced.
	 */
	public void downloadConfig(@Nullable final DownloadCallback callback, final boolean forceSdk) throws DeviceAccessException {
        downloadConfigAndTasks(callback, forceSdk, false);
    }

    /**
     * Config always loads first. When it finishes, auth mode NONE goes on to the SDK and task
     * downloads. Any other mode reports success right after the config. forceTasks also forces the
     * config.
     */
    public void downloadConfigAndTasks(@Nullable final DownloadCallback callback, final boolean forceSdk, final boolean forceTasks) throws DeviceAccessException {
        // The auth mode is read when the config jobs end, not when the request starts, so a mode
        // change during the config load decides the branch.
        JobsMonitor configMonitor = new JobsMonitor() {
            @Override
            public void onFinished(boolean jobsFailed) {
                Logger.info("DownloadService", "Config download finished");
                if (sdkState.getAuthMode() == AuthService.AuthMode.NONE) {
                    // onFinished cannot pass the checked exception from starting the second stage
                    // back to the caller, so it is printed and reported as UNAUTHORIZED, and the
                    // callback still hears an outcome.
                    try {
                        downloadSdkAndTasks(callback, forceSdk, forceTasks);
                    } catch (DeviceAccessException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // Reason resolves without a qualifier because it is a member type of
                            // the JobsMonitor being subclassed.
                            callback.onFailure(Reason.UNAUTHORIZED);
                        }
                    }
                }
                else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }

            // A stopped config load ends the chain, so no SDK or task download starts.
            @Override
            public void onStopped(Reason reason) {
                Logger.infoFormat("DownloadService", "Config download failed - %s", reason.name());
                if (callback != null) {
                    callback.onFailure(reason);
                }
            }
        };
	    configLoader.load(configMonitor, forceTasks);
	}
	
	/**
	 * Private second stage, reached only from the config monitor when the auth mode is NONE; both
	 * forcing flags arrive unchanged from downloadConfigAndTasks.
	 */
	private void downloadSdkAndTasks(@Nullable final DownloadCallback callback, final boolean forceSdk, final boolean forceTasks) throws DeviceAccessException {
	    JobsMonitor sdkTaskMonitor = new JobsMonitor() {
	        @Override
	        public void onFinished(boolean jobsFailed) {
	            Logger.info("DownloadService", "SDK and tasks download finished");
	            if (callback != null) {
	                callback.onSuccess();
	            }
	        }

	        @Override
	        public void onStopped(Reason reason) {
	            Logger.infoFormat("DownloadService", "SDK and tasks download failed - %s", reason.name());
	            if (callback != null) {
	                callback.onFailure(reason);
	            }
	        };
	    };
	    // Both loaders get the same monitor, so the callback follows that one monitor's events
	    // rather than each update separately.
	    sdkLoader.update(sdkTaskMonitor);
        taskLoader.update(sdkTaskMonitor, forceTasks, forceSdk);
	}
	
	/**
	 * Delegates to the downloader's resource object. The width is passed through as given, and the
	 * result goes to the optional icon callback, not to a DownloadCallback.
	 */
	public void requestTask(@NonNull final Task task, int width, @Nullable TaskIconLoader.IconLoadCallback callback) {
		taskLoader.getResource().loadIcon(task, width, callback);
	}
	
	/**
	 * Updates the SDK alone, without the config step. Unlike the other download methods it
	 * declares no DeviceAccessException.
	 */
	public void downloadSdk(@Nullable final DownloadCallback callback) {
	    JobsMonitor jobsTaskMonitor = new JobsMonitor() {
            @Override
            public void onFinished(boolean jobsFailed) {
                Logger.info("DownloadService", "SDK download finished");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onStopped(Reason reason) {
                Logger.infoFormat("DownloadService", "SDK download failed - %s", reason.name());
                if (callback != null) {
                    callback.onFailure(reason);
                }
            };
        };
        sdkLoader.update(jobsTaskMonitor);
	}
	
	/**
	 * Downloads one task outside the config chain, with its own monitor.
	 */
	public void downloadTask(@NonNull final Task task, @Nullable final DownloadCallback callback) throws DeviceAccessException {
	    JobsMonitor jobsTaskMonitor = new JobsMonitor() {
            @Override
            public void onFinished(boolean jobsFailed) {
                Logger.info("DownloadService", "Task " + task.getId() + " download finished");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onStopped(Reason reason) {
                Logger.infoFormat("DownloadService", "Task " + task.getId() + " download failed - %s", reason.name());
                if (callback != null) {
                    callback.onFailure(reason);
                }
            };
        };
        // Held open while the downloader adds its jobs; when none was needed, as the files of this
        // version are installed, finishing it reports success.
        Job pending = new Job();
        jobsTaskMonitor.addJob(pending);
        // The single task is wrapped in a one-element array to fit the batch download call.
        taskLoader.downloadTasks(new Task[]{task}, jobsTaskMonitor);
        pending.notifyFinished(false);
	}
	
	/**
	 * Passes the version string to the sync manager and repeats it in both log messages, so each
	 * outcome can be matched to its request.
	 */
	public void downloadVersionInfo(final @NonNull String version, final @Nullable DownloadCallback callback) throws DeviceAccessException {
	    JobsMonitor jobsMonitor = new JobsMonitor() {
            @Override
            public void onFinished(boolean jobsFailed) {
                Logger.info("DownloadService", "Version info " + version + " download finished");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onStopped(Reason reason) {
                Logger.infoFormat("DownloadService", "Version info " + version + " download failed - %s", reason.name());
                if (callback != null) {
                    callback.onFailure(reason);
                }
            };
        };
	    versionLoader.sync(version, jobsMonitor);
	}
}
