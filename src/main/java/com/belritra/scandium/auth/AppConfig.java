/*
 * Loads app_config.properties from the APK assets and turns it into a default backend environment
 * plus extra environments described under app.additionalEnvironments.* keys. The constructor reads
 * the stored selection and calls applyEnvironment, which rebuilds every Environment, picks the
 * current one and notifies listeners. switchEnvironment persists a new selection and reruns that
 * step. The URL getters answer from currentEnvironment, which applyEnvironment never leaves null.
 * Listeners added after construction hear only later switches, because the list is still empty
 * when the constructor applies.
 */
package com.belritra.scandium.auth;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belritra.scandium.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppConfig {
    private final DevicePreferences preferences;
    private final Properties properties;
    private final List<ConfigListener> listeners;

    private Environment defaultEnvironment;
    private Environment currentEnvironment;
    private Collection<Environment> additionalEnvironments;
    private boolean switchAllowed;

    public interface ConfigListener {
        void onConfigChanged(AppConfig config);
    }

    /**
     * Fields are written directly by applyEnvironment. Additional environments start all-null and
     * are filled key by key, while the default one is built whole and keeps a null name.
     */
    public class Environment {
        private String name = null;
        private String gcmSenderId;
        private String backendUrl;
        private String backendWsUrl;
        private String backendDbUrl;

        Environment(String gcmSenderId, String backendUrl, String backendWsUrl, String backendDbUrl) {
            this.gcmSenderId = gcmSenderId;
            this.backendUrl = backendUrl;
            this.backendWsUrl = backendWsUrl;
            this.backendDbUrl = backendDbUrl;
        }

        /**
         * A stored name wins; otherwise the build type decides. "release" gives "Production",
         * "releasecandidate", "staging" and "debug" give "Staging", and anything else gives the
         * fixed fallback text.
         */
        public String resolveName(String ciBuildType) {
            if (name == null) {
                switch (ciBuildType) {
                    case "release":
                        return "Production";
                    case "releasecandidate":
                        return "Staging";
                    case "staging":
                        return "Staging";
                    case "debug":
                        return "Staging";
                    default:
                        return "Error: Please Fix";
                }
            } else {
                return name;
            }
        }

        public String getBackendUrl() {
            return backendUrl;
        }

        public String getBackendWsUrl() {
            return backendWsUrl;
        }

        public String getBackendDbUrl() {
            return backendDbUrl;
        }

        @Override
        public String toString() {
            return "Environment{" +
                    "name='" + name + '\'' +
                    ", gcmSenderId='" + gcmSenderId + '\'' +
                    ", backendUrl='" + backendUrl + '\'' +
                    ", backendWsUrl='" + backendWsUrl + '\'' +
                    ", backendDbUrl='" + backendDbUrl + '\'' +
                    '}';
        }
    }

    /**
     * With null preferences no selection is read and the default environment becomes current.
     */
    public AppConfig(@NonNull Context context, @Nullable DevicePreferences preferences) {
        this.preferences = preferences;
        properties = loadProperties(context);
        listeners = new ArrayList<>();
        String selectedEnvironmentId = preferences != null ?
                preferences.getString("com.belritra.scandium.APP", "com.belritra.scandium.APP_ENVIRONMENT") :
                null;
        // This is logged before applyEnvironment runs, so toString shows null environments and
        // switching off here.
        Logger.debug(TAG, "Loaded config: %s, environment: %s", this, selectedEnvironmentId);
        applyEnvironment(selectedEnvironmentId);
    }

    /**
     * selectedEnvironmentId is compared with each additional environment's name value, not with
     * the id segment of its keys.
     */
    private void applyEnvironment(String selectedEnvironmentId) {
        currentEnvironment = null;
        defaultEnvironment = new Environment(
                properties.getProperty("gcm.senderId"), properties.getProperty("backend.baseUrl"),
                properties.getProperty("backend.websocketUrl"), properties.getProperty("backend.dbUrl")
        );
        switchAllowed = readSwitchAllowed(properties);

        Map<String, Environment> additional = new HashMap<>();
        // Property names arrive in no fixed order, so the id-keyed map gathers an environment's
        // keys onto one object whichever comes first. A name match still holds as later fields
        // fill in.
        for (String name: properties.stringPropertyNames()) {
            if (name.startsWith("app.additionalEnvironments.")) {
                // For example "app.additionalEnvironments.qa.backend.baseUrl" gives id "qa" and
                // rest "backend.baseUrl", which sets backendUrl. A key ending at the id gives an
                // empty rest that matches no case but still creates the entry, and unknown
                // suffixes are ignored.
                String[] parts = name.split("\\.");
                String id = parts[2];
                Environment environment;
                if (additional.containsKey(id)) {
                    environment = additional.get(id);
                } else {
                    environment = new Environment(null, null, null, null);
                    additional.put(id, environment);
                }
                String rest = TextUtils.join(".", Arrays.copyOfRange(parts, 3, parts.length));
                switch (rest) {
                    case "name":
                        environment.name = properties.getProperty(name);
                        if (selectedEnvironmentId != null && environment.name.equals(selectedEnvironmentId)) {
                            currentEnvironment = environment;
                        }
                        break;
                    case "gcm.senderId":
                        environment.gcmSenderId = properties.getProperty(name);
                        break;
                    case "backend.baseUrl":
                        environment.backendUrl = properties.getProperty(name);
                        break;
                    case "backend.websocketUrl":
                        environment.backendWsUrl = properties.getProperty(name);
                        break;
                    case "backend.dbUrl":
                        environment.backendDbUrl = properties.getProperty(name);
                        break;
                }
            }
        }
        // This is a values view of a map rebuilt on each apply, so its order is not fixed.
        additionalEnvironments = additional.values();
        // No stored selection, or one matching no additional environment's name, falls back to the
        // default built from the top-level keys.
        if (currentEnvironment == null || selectedEnvironmentId == null) {
            currentEnvironment = defaultEnvironment;
        }
        // Listeners run on the caller's thread after every field is settled.
        for (ConfigListener listener: listeners) {
            listener.onConfigChanged(this);
        }
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * When switching is disabled this only logs. Otherwise the id is persisted first so it
     * survives a restart, then applied at once.
     */
    public void switchEnvironment(String id) {
        if (!isSwitchAllowed()) {
            Logger.debug(TAG, "Switching of environment is not allowed");
        } else {
            preferences.putValue("com.belritra.scandium.APP", "com.belritra.scandium.APP_ENVIRONMENT", id);
            applyEnvironment(id);
        }
    }

    /**
     * IOException is rethrown unchecked, so without this asset the AppConfig constructor fails.
     */
    private Properties loadProperties(Context context) {
        Properties properties = new Properties();
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("app_config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            Logger.info(TAG, "App config not found", e);
            throw new RuntimeException("App config not found");
        }
        return properties;
    }

    /**
     * An absent key allows switching; otherwise only exact "true" or "1" do, so "TRUE", "yes" or
     * "0" disable it.
     */
    private boolean readSwitchAllowed(Properties properties) {
        String value = properties.getProperty("app.allowEnvironmentSwitch");
        return value == null || value.equals("true") || value.equals("1");
    }

    public Environment getDefaultEnvironment() {
        return defaultEnvironment;
    }

    public Environment getCurrentEnvironment() {
        return currentEnvironment;
    }

    /**
     * These delegate to currentEnvironment and return null when the chosen additional environment
     * lacks that key.
     */
    public String getBackendUrl() {
        return currentEnvironment.getBackendUrl();
    }

    public String getBackendWsUrl() {
        return currentEnvironment.getBackendWsUrl();
    }

    public String getBackendDbUrl() {
        return currentEnvironment.getBackendDbUrl();
    }

    public boolean isSwitchAllowed() {
        return switchAllowed;
    }

    public Collection<Environment> getAdditionalEnvironments() {
        return additionalEnvironments;
    }

    @Override
    public String toString() {
        return "AppConfig{" +
                "environment=" + defaultEnvironment +
                ", additionalEnvironments=" + additionalEnvironments +
                ", allowEnvironmentSwitch=" + switchAllowed +
                '}';
    }

    private static final String TAG = "AppConfig";
}
