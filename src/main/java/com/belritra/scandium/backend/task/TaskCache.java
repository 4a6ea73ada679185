/*
 * Keeps the task list and the task asset files: task records go through a TaskStore over the app
 * database, while assets live under tasks/<id>/<version> inside the given directory. update
 * replaces the stored list, storeVersion records a downloaded icon path and clear empties the
 * store, each then notifying listeners, with true only for a full list update. installAssets
 * unpacks a downloaded archive into a temporary sibling and renames it into place, and cleanup
 * later prunes directories that no longer match a stored task version.
 */
package com.belritra.scandium.backend.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.belritra.scandium.backend.base.DataFileStore;
import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class TaskCache extends DataFileStore {

    private final TaskStore service;
    /**
     * Not synchronized; notifyListeners iterates over a copy, so a listener may add or remove
     * listeners while it is being notified.
     */
    private final List<TaskCacheListener> listeners;

    public TaskCache(Context context, AppDatabase storage, File dir) {
        super(context, new File(dir, "tasks"));
        this.service = new TaskStore(storage);
        this.listeners = new ArrayList<>();
    }

    public void addListener(TaskCacheListener taskDataListener) {
        listeners.add(taskDataListener);
    }

    public void removeListener(TaskCacheListener taskDataListener) {
        listeners.remove(taskDataListener);
    }

    public List<Task> getTasks() {
        return service.getTasks();
    }

    public Task getTask(@NonNull String taskId) {
        // The id "0" never reaches the store and yields a fresh placeholder Task, so cleanup
        // treats a directory named 0 as a known task.
        return taskId.equals("0") ? new Task("0", "", "") : service.getTask(taskId);
    }

    /**
     * Returns a bitmap only when the task has an icon, a stored path and no pending icon update,
     * and null otherwise; TaskDownloader takes null as the cue to fetch the icon.
     */
    public Bitmap loadIcon(@NonNull Task task) {
        if (task.hasIcon()) {
            if (task.getIconPath() != null && !task.shouldUpdateIcon()) {
                return BitmapFactory.decodeFile(task.getIconPath());
            }
        }
        return null;
    }

    public File getTaskDir(@NonNull Task task) {
        // For getDir() /d/tasks, id "../x" and version "1", the canonical path /d/x/1 falls
        // outside and the call throws, so ids and versions from the server can't steer writes
        // elsewhere.
        File taskDir = new File(new File(getDir(), task.getId()), task.getVersion());
        if (!isInsideDir(taskDir)) {
            throw new IllegalArgumentException("Task directory lies outside of " + getDir());
        }
        return taskDir;
    }

    private boolean isInsideDir(File file) {
        try {
            String base = getDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as /d/tasks2 from passing as inside
            // /d/tasks; a path that can't be resolved counts as outside.
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean hasAssets(@NonNull Task task) {
        return new File(getTaskDir(task), "index.html").exists();
    }

    public void update(Task[] tasks) {
        service.deleteTasksExcept(tasks);
        // The index in the incoming array is saved as each task's position, so the stored order
        // follows the server's list.
        int i = 0;
        for (Task task : tasks) {
            fetchIcon(task, i);
            i++;
        }
        notifyListeners(true);
    }

    private void fetchIcon(Task task, int position) {
        service.saveTask(task, position);
    }

    public void storeVersion(Task task, String filePath) {
        service.updateIcon(task, filePath);
        notifyListeners(false);
    }

    public void installAssets(Task task, File dataFile) {
        // Extract and rename installation dir.
        File taskDir;
        try {
            taskDir = getTaskDir(task);
        } catch (IllegalArgumentException e) {
            Logger.info("TaskDataService", "Invalid task directory - skipping assets.");
            return;
        }
        // Extracting into a tmp_ sibling under the same task id keeps a half-written tree out of
        // taskDir until the rename, and cleanup spares tmp_ directories.
        File installDir = new File(new File(getDir(), task.getId()), "tmp_" + dataFile.getName());
        if (!isInsideDir(installDir)) {
            Logger.info("TaskDataService", "Invalid installation directory - skipping assets.");
            return;
        }

        // Removing the old version directory first leaves the rename with no target in its way.
        if (taskDir.exists()) {
            FileUtils.deleteQuietly(taskDir);
        }
        boolean extracted = extractAssets(dataFile, installDir);
        if (extracted) {
            if (!installDir.renameTo(taskDir)) {
                Logger.info("TaskDataService", "Renaming extracted assets failed - reverting.");
                FileUtils.deleteQuietly(installDir);
                // Both are deleted so no partial assets remain and hasAssets reports false, which
                // lets a later download try again.
                FileUtils.deleteQuietly(taskDir);
            }
        } else {
            Logger.info("TaskDataService", "Extracting assets failed.");
        }
    }

    public void cleanup() {
        // The directory scan runs on an AsyncTask background thread so the disk work stays off the
        // caller's thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File[] subDirs = getDir().listFiles();
                if (subDirs != null) {
                    for (File subDir : subDirs) {
                        // A directory for an unknown task is removed whole. For a known task, only
                        // the current version directory and extractions in progress are kept.
                        Task task = getTask(subDir.getName());
                        if (task != null) {
                            for (File versionDir : subDir.listFiles()) {
                                if (!versionDir.getName().equals(task.getVersion()) && !versionDir.getName().startsWith("tmp_")) {
                                    FileUtils.deleteQuietly(versionDir);
                                }
                            }
                        } else {
                            FileUtils.deleteQuietly(subDir);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    public void clear() {
        service.deleteAll();
        notifyListeners(false);
    }

    private void notifyListeners(boolean global) {
        for (TaskCacheListener taskDataListener : new ArrayList<>(listeners)) {
            taskDataListener.onChanged(this, global);
        }
    }

    public interface TaskCacheListener {
        void onChanged(TaskCache store, boolean global);
    }

}
