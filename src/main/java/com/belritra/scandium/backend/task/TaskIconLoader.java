/*
 * Fetches task icons once per task id and hands the result to every waiting callback. loadIcon
 * either answers at once for tasks with no icon or no pending update, or joins or creates an
 * IconLoadOperation held in iconTasks; a new operation gets a Job and asks TaskResource for the
 * icon. In its onFinished hook the operation drops itself from iconTasks, reads the task back from
 * TaskCache and decodes the stored path, reporting a bitmap or no icon to all its callbacks, while
 * onStopped reports no icon. iconTasks is only touched while holding this loader's monitor.
 */
package com.belritra.scandium.backend.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.Job;
import com.belritra.scandium.backend.JobsMonitor;
import com.belritra.scandium.backend.dto.Task;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

public class TaskIconLoader {

    private final Context context;
    private final HashMap<String, IconLoadOperation> iconTasks;
    private final TaskCache taskCache;
    private final TaskResource resource;

    public TaskIconLoader(Context context, TaskCache taskCache, TaskResource resource) {
        this.context = context;
        this.taskCache = taskCache;
        this.resource = resource;
        this.iconTasks = new HashMap<>();
    }

    public void loadIcon(@NonNull final Task task, int maxSize, @Nullable final IconLoadCallback callback) {
        // This early answer is onIconLoaded(null), not onNoIcon, and goes straight to the caller
        // without creating an operation.
        if (!task.hasIcon() || !task.shouldUpdateIcon()) {
            if (callback != null) {
                callback.onIconLoaded(null);
            }
            return;
        }
        synchronized (this) {
            IconLoadOperation fetchOperation;
            // Only the first caller for a task id starts a fetch; the maxSize of later callers is
            // ignored while one is in flight.
            if ((fetchOperation = iconTasks.get(task.getId())) == null) {
                fetchOperation = new IconLoadOperation(task.getId());
                if (callback != null) {
                    fetchOperation.addCallback(callback);
                }
                iconTasks.put(task.getId(), fetchOperation);

                try {
                    fetchIcon(task, maxSize, fetchOperation);
                } catch (DeviceAccessException e) {
                    e.printStackTrace();
                    // Without a token the entry is removed again so a later call can retry, and
                    // the waiting callback hears onNoIcon.
                    iconTasks.remove(task.getId());
                    fetchOperation.notifyNoIcon();
                }
            } else {
                if (callback != null) {
                    fetchOperation.addCallback(callback);
                }
            }
        }
    }

    private void fetchIcon(final Task task, int maxSize, final JobsMonitor iconLoadOperation) throws DeviceAccessException {
        // Load and store icon.
        final Job job = new Job();
        iconLoadOperation.addJob(job);
        resource.fetchIcon(task, maxSize, context.getCacheDir(), new TaskResource.IconCallback() {
            @Override
            public void onIconDownloaded(File dataFile) {
                // Store file in service and delete the old version if existing.
                String oldVersion = task.getIconPath();
                taskCache.storeVersion(task, dataFile.getAbsolutePath());
                if (oldVersion != null) {
                    File oldIcon = new File(oldVersion);
                    FileUtils.deleteQuietly(oldIcon);
                }
                job.notifyFinished(true);
            }

            @Override
            public void onNotFound() {
                // A 404 finishes without new data; onFinished still decodes whatever path the task
                // already has.
                job.notifyFinished(false);
            }

            @Override
            public void onUnauthorized() {
                job.notifyStopped(JobsMonitor.Reason.UNAUTHORIZED);
            }

            @Override
            public void onIconError() {
                job.notifyStopped(JobsMonitor.Reason.UNKNOWN);
            }
        });

    }

    public interface IconLoadCallback {

        void onIconLoaded(Bitmap bitmap);

        void onNoIcon();
    }

    private class IconLoadOperation extends JobsMonitor {

        /**
         * A set, so a callback registered twice for one fetch is notified once.
         */
        private HashSet<IconLoadCallback> callbacks = new HashSet<>();
        private String taskId;

        private IconLoadOperation(String taskId) {
            this.taskId = taskId;
        }

        private void addCallback(IconLoadCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void onFinished(boolean changedData) {
            // Locks the outer loader, the same monitor loadIcon holds, so no new caller can join
            // this operation once it has been removed and is notifying.
            synchronized (TaskIconLoader.this) {
                iconTasks.remove(taskId);
                // The task is read back from the cache because storeVersion may have changed its
                // icon path; a file that fails to decode counts as no icon.
                Task task = taskCache.getTask(taskId);
                if (task != null && task.getIconPath() != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(task.getIconPath());
                    if (bitmap == null) {
                        notifyNoIcon();
                    } else {
                        notifyLoaded(bitmap);
                    }
                } else {
                    notifyNoIcon();
                }
            }
        }

        @Override
        public void onStopped(Reason reason) {
            synchronized (TaskIconLoader.this) {
                iconTasks.remove(taskId);
                notifyNoIcon();
            }
        }

        private void notifyLoaded(Bitmap bitmap) {
            for (IconLoadCallback callback : callbacks) {
                callback.onIconLoaded(bitmap);
            }
        }

        private void notifyNoIcon() {
            for (IconLoadCallback callback : callbacks) {
                callback.onNoIcon();
            }
        }

    }

}
