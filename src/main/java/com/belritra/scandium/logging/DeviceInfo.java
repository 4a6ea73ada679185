/*
 * Immutable holder of four strings describing the device: an id, a device name, the app version
 * and the OS version, all set once in the constructor and read back through getters.
 */
package com.belritra.scandium.logging;

/** What the backend and the web apps are told about this device. */
public class DeviceInfo {

    private final String deviceId;
    private final String device;
    private final String appVersion;
    private final String osVersion;

    public DeviceInfo(String deviceId, String device, String appVersion, String osVersion) {
        this.deviceId = deviceId;
        this.device = device;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevice() {
        return device;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
