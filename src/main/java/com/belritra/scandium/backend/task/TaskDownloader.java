/*
 * Syncs the task list and task assets with the backend, reporting progress as Jobs on a caller's
 * JobsMonitor. update fetches the list through TaskResource, stores the version and tasks in
 * ConfigStore and TaskCache, starts icon loads for tasks with no usable cached icon, and
 * optionally calls downloadTasks, which fetches and installs assets per task version. A static map
 * shared by every instance tracks in-flight asset downloads by id and version, so a second request
 * for the same version joins the running Job instead of starting another download.
 */
package com.belritra.scandium.backend.task;

import android.content.Context;

import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.Job;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.config.ConfigStore;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class TaskDownloader {

    /**
     * Keyed by "<id>-<version>", so task 42 at version 7 gives "42-7"; every read and change
     * happens while holding this map's monitor.
     */
    private static final Map<String, Job> activeDownloads = new HashMap<>();

    private final ConfigStore configStore;
    private final TaskCache taskCache;
    private final TaskResource resource;
    private final TaskIconLoader iconLoader;

    public TaskDownloader(Context context, ConfigStore configStore, TaskCache taskCache, DeviceAccess access, String host) {
        this.taskCache = taskCache;
        this.configStore = configStore;
        this.resource = new TaskResource(context, host, access);
        this.iconLoader = new TaskIconLoader(context, taskCache, resource);
    }

    /**
     * Returns the loader built in the constructor; callers sharing it also share its per-task
     * de-duplication of icon fetches.
     */
    public TaskIconLoader getResource() {
        return iconLoader;
    }

    /**
     * Throws DeviceAccessException when TaskResource has no device token; otherwise the Job
     * finishes on new data and on not-modified alike, with true only when a new list arrived.
     */
    public void update(JobsMonitor taskService, boolean whitelabel, boolean downloadAssets) throws DeviceAccessException {
        final Job job = new Job();
        taskService.addJob(job);
        // In whitelabel mode null replaces the stored tasks version, so the request carries no
        // version from earlier syncs.
        resource.fetchTasks(whitelabel ? null : configStore.getTasksVersion(), new TaskResource.TaskListCallback() {
            @Override
            public void onTasksFetched(Task[] tasks, String newVersion) {
                // The response's ETag becomes the stored version for the next non-whitelabel
                // request.
                configStore.updateTasksVersion(newVersion);
                taskCache.update(tasks);
                for (Task task : taskCache.getTasks()) {
                    if (taskCache.loadIcon(task) == null) {
                        // 300 is passed as the maximum size, giving resize=300x300 in the icon
                        // request, and no callback is given, so the result only lands in
                        // TaskCache.
                        iconLoader.loadIcon(task, 300, null);
                    }
                }

                if (downloadAssets) {
                    try {
                        // A missing token here is only logged, so the list job still finishes.
                        downloadTasks(tasks, taskService);
                    } catch (DeviceAccessException e) {
                        e.printStackTrace();
                    }
                }
                job.notifyFinished(true);
            }

            @Override
            public void onNotModified() {
                // With an unchanged list, assets are checked against the tasks already stored, so
                // versions missing on disk still get downloaded.
                if (downloadAssets) {
                    List<Task> tasks = taskCache.getTasks();
                    try {
                        downloadTasks(tasks.toArray(new Task[tasks.size()]), taskService);
                    } catch (DeviceAccessException e) {
                        e.printStackTrace();
                    }
                }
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

    /**
     * Locks activeDownloads, so the check and the put on it happen as one step across all
     * instances. The callbacks remove entries under the same lock.
     */
    public void downloadTasks(Task[] changedTasks, JobsMonitor taskService) throws DeviceAccessException {
        synchronized (activeDownloads) {
        List<Task> existingTasks = taskCache.getTasks();
        Map<String, Task> taskMap = new HashMap<>();
        for (Task existingTask : existingTasks) {
            taskMap.put(existingTask.getId(), existingTask);
        }
        for (final Task updatedTask : changedTasks) {
            final String key = updatedTask.getId() + '-' + updatedTask.getVersion();
            if (activeDownloads.containsKey(key)) {
                // Downloading already - add this operation to download monitor.
                taskService.addJob(activeDownloads.get(key));
                Logger.debug("TaskDownloadService", "Jumping task - already downloading");
            } else {
                File taskDir;
                try {
                    taskDir = taskCache.getTaskDir(updatedTask);
                } catch (IllegalArgumentException e) {
                    Logger.debug("TaskDownloadService", "Jumping task - invalid directory");
                    continue;
                }

                Task existingTask = taskMap.get(updatedTask.getId());
                // Assets count as present when index.html exists in the task directory; a
                // different stored version or a missing index leads to a fresh download.
                if (existingTask != null && existingTask.getVersion().equals(updatedTask.getVersion()) && taskCache.hasAssets(updatedTask)) {
                    // Never attempt to re-download assets with the same version that exist already.
                    Logger.debug("TaskDownloadService", "Jumping task - same version");
                    continue;
                }

                // Whatever sits in the version directory is cleared before the fetch;
                // installAssets later replaces this directory.
                FileUtils.deleteQuietly(taskDir);
                taskDir.mkdirs();

                // Track a new job as active download and add it to the monitor.
                final Job job = new Job();
                taskService.addJob(job);

                // Download assets
                resource.fetchAssets(updatedTask, taskCache.getCacheDirectory(), new TaskResource.AssetCallback() {
                    @Override
                    public void onDownloaded(File dataFile, String newVersion) {
                        // Assets are installed before the key is removed, so a repeat call for the
                        // same version during extraction joins this job rather than clearing the
                        // directory under it.
                        taskCache.installAssets(updatedTask, dataFile);
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                        }
                        job.notifyFinished(true);
                    }

                    @Override
                    public void onNotModified() {
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                        }
                        job.notifyFinished(false);
                    }

                    @Override
                    public void onUnauthorized() {
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                        }
                        job.notifyStopped(JobsMonitor.Reason.UNAUTHORIZED);
                    }

                    @Override
                    public void onExpired() {
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                        }
                        job.notifyStopped(JobsMonitor.Reason.EXPIRED);
                    }

                    @Override
                    public void onFetchError() {
                        synchronized (activeDownloads) {
                            activeDownloads.remove(key);
                        }
                        job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
                    }
                });
                // The callbacks run on OkHttp's threads and wait for this lock, so the job is
                // registered before any of them removes it, and a repeated call with the same key
                // joins it. A fetch that throws for lack of a token registers nothing.
                activeDownloads.put(key, job);
            }
        }
        }
    }

}
