/*
 * Gives the rest of the app a single place for configuration state. Reads and writes go through
 * ConfigDatabase, and each update or clear then notifies the registered listeners synchronously on
 * the calling thread. File storage sits in a "config" directory under the given parent, managed by
 * DataFileStore. Each version getter runs its own query, so calling two getters in a row means two
 * database reads.
 */
package com.belritra.scandium.backend.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belritra.scandium.backend.base.AppDatabase;
import com.belritra.scandium.backend.base.DataFileStore;
import com.belritra.scandium.backend.dto.DeviceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigStore extends DataFileStore {

    public interface ConfigListener {

        void onConfigChanged(ConfigStore configStore);
    }

    private final ConfigDatabase database;

    /**
     * A plain list: registering the same listener twice means it is notified twice, and remove
     * drops one entry.
     */
    private final List<ConfigListener> listeners;

    public ConfigStore(Context context, AppDatabase database, File parent) {
        super(context, new File(parent, "config"));
        this.database = new ConfigDatabase(database);
        this.listeners = new ArrayList<>();
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    public String getVersion() {
        return database.readVersions().getVersion();
    }

    public String getAssetsVersion() {
        return database.readVersions().getAssetsVersion();
    }

    public String getSdkVersion() {
        return database.readVersions().getSdkVersion();
    }

    public String getTasksVersion() {
        return database.readVersions().getTasksVersion();
    }

    /**
     * Calls getConfig twice, which means two full table reads. Returns null when no app
     * customizations are stored.
     */
    public DeviceConfig.Color getAppColor() {
        return getConfig().getAppCustomizations() == null ? null :
                getConfig().getAppCustomizations().getColor();
    }

    /**
     * readConfig always builds a DeviceConfig, even from an empty table, so this never returns
     * null. Its fields, however, may all be null.
     */
    @NonNull
    public DeviceConfig getConfig() {
        return database.readConfig();
    }

    public void updateConfig(DeviceConfig deviceConfig, String version) {
        database.writeConfig(deviceConfig, version);
        // Listeners run only after the write has been committed and the database closed, so they
        // read the new values.
        notifyListeners();
    }

    public void updateAssetsVersion(String version) {
        database.writeAssetsVersion(version);
        notifyListeners();
    }

    public void updateSdkVersion(String version) {
        database.writeSdkVersion(version);
        notifyListeners();
    }

    public void updateTasksVersion(String version) {
        database.writeTasksVersion(version);
        notifyListeners();
    }

    public void clear() {
        database.clear();
        notifyListeners();
    }

    private void notifyListeners() {
        // Iterate over a copy so listeners may unregister while being notified
        List<ConfigListener> _listeners = new ArrayList<>(listeners);
        for (ConfigListener listener : _listeners) {
            listener.onConfigChanged(this);
        }
    }
}
