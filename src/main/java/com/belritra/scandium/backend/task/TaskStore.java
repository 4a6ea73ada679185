/*
 * Stores tasks in the tasksv2 table and reads them back in their saved order. saveTask writes one
 * task with its display position, and updateIcon records where its icon lives and which asset
 * version it matches. deleteTasksExcept removes rows that are no longer in a given list. Every
 * method opens the database through DatabaseService and closes it before returning. Reads rebuild
 * Task objects through the constructor that takes the build configuration as JSON.
 */
package com.belritra.scandium.backend.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.base.DatabaseService;
import com.belritra.scandium.backend.dto.Task;
import com.belritra.scandium.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskStore extends DatabaseService {
    public TaskStore(AppDatabase appDatabase) {
        super(appDatabase);
    }

    /**
     * Writes a task together with its position in the list. It first calls getTask, which opens
     * and closes the database on its own, to choose between updating the existing row and
     * inserting a new one. The write then happens inside a transaction.
     */
    protected void saveTask(Task task, int order) {
        Task current = getTask(task.getId());

        SQLiteDatabase db = openDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("assetsVersion", task.getVersion());
        values.put("name", task.getName());
        values.put("description", task.getDescription());
        // The boolean is stored as an integer, and getTask and getTasks read it back as nonzero.
        values.put("hasIcon", task.hasIcon());
        // Stored as JSON text. Gson writes a null map as "null", which parses back to a null map
        // when the row is read.
        values.put("build_config", new Gson().toJson(task.getBuildConfig()));
        // The column name is quoted because ORDER is an SQL keyword. getTasks quotes it as an
        // identifier in its sort clause.
        values.put("'order'", order);
        values.put("setup_code", task.getSetupCode());

        if(current != null) {
            // The icon columns are not in values, so an update keeps the icon path and icon
            // version saved earlier.
            db.updateWithOnConflict("tasksv2", values,
                    "id=?", new String[]{task.getId()}, SQLiteDatabase.CONFLICT_REPLACE);

            Logger.debugFormat("TaskStore", "Updated task id=%s, order=%d", task.getId(), order);
        } else {
            db.insertWithOnConflict("tasksv2", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            Logger.debugFormat("TaskStore", "Inserted task id=%s, order=%d", task.getId(), order);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    /**
     * Stores the icon path and stamps it with the task's current version, so shouldUpdateIcon
     * returns false until the version changes. Only an existing row with this id is touched; no
     * row is created.
     */
    protected void updateIcon(Task task, String iconPath) {
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("icon_path", iconPath);
        values.put("icon_version", task.getVersion());

        db.updateWithOnConflict("tasksv2", values,
                "id=?", new String[]{task.getId()}, SQLiteDatabase.CONFLICT_REPLACE);

        Logger.debugFormat("TaskStore", "Updated task id=%s (version %s) with iconpath=%s",
                task.getId(), task.getVersion(), iconPath);

        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    /**
     * Deletes every row whose id is not among the given tasks. An empty array clears the table
     * through deleteAll instead, so no IN list without placeholders is ever built.
     */
    protected void deleteTasksExcept(Task[] tasks) {
        if (tasks.length == 0) {
            deleteAll();
        } else {
            SQLiteDatabase db = openDatabase();
            db.beginTransaction();

            List<String> ids = new ArrayList<>();
            for(Task task : tasks) {
                ids.add(task.getId());
            }

            // For three tasks, new char[2] gives two NUL characters, which become "?,?,"; the
            // appended "?" completes "?,?,?".
            String[] args = ids.toArray(new String[ids.size()]);
            // one "?" placeholder per kept task id
            String where = String.format("id NOT IN (%s)",
                    new String(new char[args.length - 1]).replace("\0", "?,") + "?");

            int result = db.delete("tasksv2", where, args);
            Logger.debugFormat("TaskStore", "Deleted %d tasks", result);

            db.setTransactionSuccessful();
            db.endTransaction();

            closeDatabase();
        }
    }

    /**
     * Returns null when no row has this id; otherwise it builds a Task from the single row that
     * the "1" limit allows.
     */
    public Task getTask(String id) {
        Task task = null;
        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query("tasksv2", null, "id = ?",
                new String[]{id}, null, null, null, "1");

        try {
            if (cursor.getCount() == 0) {
                return task;
            } else {
                cursor.moveToFirst();
                task = new Task(cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("assetsVersion")),
                        cursor.getInt(cursor.getColumnIndex("hasIcon")) != 0,
                        cursor.getString(cursor.getColumnIndex("icon_version")),
                        cursor.getString(cursor.getColumnIndex("icon_path")),
                        cursor.getString(cursor.getColumnIndex("build_config")),
                        cursor.getString(cursor.getColumnIndex("setup_code"))
                );
            }
        } finally {
            cursor.close();
            closeDatabase();
        }

        return task;
    }

    /**
     * Returns all stored tasks sorted by their saved order, ascending; an empty table gives an
     * empty list.
     */
    public List<Task> getTasks() {
        List<Task> list = new ArrayList<>();
        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query("tasksv2", null, null,
                null, null, null, "\"order\" ASC");

        try {
            while (cursor.moveToNext()) {
                list.add(new Task(cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getString(cursor.getColumnIndex("assetsVersion")),
                        cursor.getInt(cursor.getColumnIndex("hasIcon")) != 0,
                        cursor.getString(cursor.getColumnIndex("icon_version")),
                        cursor.getString(cursor.getColumnIndex("icon_path")),
                        cursor.getString(cursor.getColumnIndex("build_config")),
                        cursor.getString(cursor.getColumnIndex("setup_code"))
                ));
            }
        } finally {
            cursor.close();
            closeDatabase();
        }

        return list;
    }

    /**
     * Runs outside a transaction. deleteTasksExcept relies on it when the list of tasks to keep is
     * empty.
     */
    public void deleteAll() {
        SQLiteDatabase db = openDatabase();
        db.execSQL("DELETE FROM tasksv2");

        closeDatabase();
    }
}
