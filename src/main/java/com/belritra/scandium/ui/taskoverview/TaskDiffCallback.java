/*
 * Tells DiffUtil how an old and a new task list differ, so the adapter updates only what changed.
 * Tasks are matched by id. A matched task counts as unchanged when its name, description and icon
 * all match. For changed tasks a Bundle payload carries just the changed fields. differs and
 * iconChanged hold the comparisons that both areContentsTheSame and getChangePayload use, so the
 * two always agree.
 */
package com.belritra.scandium.ui.taskoverview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.belritra.scandium.backend.dto.Task;

import java.util.List;

/**
 * Compares old and new lists of tasks.
 */
public class TaskDiffCallback extends DiffUtil.Callback {

    private final List<Task> oldTasks;
    private final List<Task> newTasks;

    public TaskDiffCallback(List<Task> oldTasks, List<Task> newTasks) {
        this.oldTasks = oldTasks;
        this.newTasks = newTasks;
    }

    @Override
    public int getOldListSize() {
        return oldTasks.size();
    }

    @Override
    public int getNewListSize() {
        return newTasks.size();
    }

    /**
     * Identity is the id alone, and the old task's id must not be null.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldTasks.get(oldItemPosition).getId().equals(
            newTasks.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Task oldTask = oldTasks.get(oldItemPosition);
        Task newTask = newTasks.get(newItemPosition);
        return !differs(oldTask.getName(), newTask.getName()) &&
               !differs(oldTask.getDescription(), newTask.getDescription()) &&
               !iconChanged(oldTask, newTask);
    }

    /**
     * Each changed field goes under its own key: name and description as the new strings, and the
     * icon as the whole new Task. DiffUtil asks for this only for items that are the same but
     * whose contents differ.
     */
    @Override
    @Nullable
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Task oldTask = oldTasks.get(oldItemPosition);
        Task newTask = newTasks.get(newItemPosition);
        Bundle bundle = new Bundle();

        if (differs(oldTask.getName(), newTask.getName())) {
            bundle.putString("KEY_NAME", newTask.getName());
        }
        
        if (differs(oldTask.getDescription(), newTask.getDescription())) {
            bundle.putString("KEY_DESCRIPTION", newTask.getDescription());
        }

        if (iconChanged(oldTask, newTask)) {
            bundle.putSerializable("KEY_ICON_PATH", newTask);
        }
        
        return bundle;
    }

    /**
     * Null-safe inequality: null against null is equal, null against "a" differs, and "a" against
     * "b" differs.
     */
    private boolean differs(String oldString, String newString) {
        return  (oldString == null && newString != null) ||
                (oldString != null && newString == null) ||
                (oldString != null && newString != null && !oldString.equals(newString));
    }

    /**
     * Besides a changed hasIcon flag or icon path, a new task whose shouldUpdateIcon is true
     * always counts as changed, so the icon is rebound even when the path is unchanged.
     */
    private boolean iconChanged(Task oldTask, Task newTask) {
        return oldTask.hasIcon() != newTask.hasIcon() ||
                oldTask.getIconPath() == null && newTask.getIconPath() != null ||
                oldTask.getIconPath() != null && newTask.getIconPath() == null ||
                oldTask.getIconPath() != null && newTask.getIconPath() != null &&
                        !oldTask.getIconPath().equals(newTask.getIconPath()) ||
                newTask.shouldUpdateIcon();
    }
}
