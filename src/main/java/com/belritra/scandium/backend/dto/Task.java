/*
 * Describes one task, both as received from the backend and as stored locally, with its asset
 * version, icon state, build configuration and setup code. Gson fills the serialized fields. The
 * nine-argument constructor rebuilds a task from a database row, where the build configuration
 * arrives as JSON text. The icon version and path are local bookkeeping that shouldUpdateIcon uses
 * to decide whether the icon must be fetched again.
 */
package com.belritra.scandium.backend.dto;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Task implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("version")
    private String version;

    @SerializedName("hasIcon")
    private boolean hasIcon = false;

    /**
     * Asset version that the stored icon belongs to; shouldUpdateIcon compares it with version.
     */
    private String iconVersion = null;

    private String iconPath = null;

    @SerializedName("buildConfig")
    private Map<String, Object> buildConfig;

    @SerializedName("setupCode")
    private String setupCode;

    public Task(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Task(String id, String name, String description, String version, boolean hasIcon,
                String iconVersion, String iconPath, String buildConfig, String setupCode) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.version = version;
        this.hasIcon = hasIcon;
        this.iconVersion = iconVersion;
        this.iconPath = iconPath;

        // Parsed as HashMap<String, Object>; a null string gives a null map.
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        this.buildConfig = new Gson().fromJson(buildConfig, type);

        this.setupCode = setupCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public boolean hasIcon() {
        return hasIcon;
    }

    /**
     * True unless both versions are known and equal. For example, version "5" with iconVersion "4"
     * needs an update, and so does a task whose icon was never recorded.
     */
    public boolean shouldUpdateIcon() {
        return version == null || iconVersion == null || version.equals(iconVersion) == false;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Map<String, Object> getBuildConfig() {
        return buildConfig;
    }

    public String getSetupCode() {
        return setupCode;
    }

    /**
     * Id "0" marks a local task. The id must be non-null for this check.
     */
    public boolean isLocal() {
        return id.equals("0");
    }

    @Override
    public String toString() {
        return "Task{" +
                "taskId='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", version='" + version + '\'' +
                ", hasIcon=" + hasIcon +
                '}';
    }
}
