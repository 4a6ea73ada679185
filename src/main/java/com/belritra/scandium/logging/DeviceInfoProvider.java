/*
 * Static helpers that assemble a DeviceInfo from system build properties, package metadata and a
 * private preferences file. getDeviceInfo combines the stored or system device id, manufacturer
 * plus model, the package version name and the OS release. The version lookups share
 * getPackageInfo and fall back to an empty string or zero when the package can't be found.
 */
package com.belritra.scandium.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/** Reads the device's and the app's identity. */
public final class DeviceInfoProvider {

    private static final String PREFERENCES = "com.belritra.scandium.device";
    private static final String DEVICE_ID = "device_id";

    private DeviceInfoProvider() {
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(getDeviceId(context), Build.MANUFACTURER + " " + Build.MODEL,
                getAppVersion(context), Build.VERSION.RELEASE);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int getNumberOfCpus() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** A stored id, else ANDROID_ID, else a generated id that is stored. */
    private static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An ANDROID_ID that is null or shorter than 16 characters is replaced; a usable
            // ANDROID_ID is returned without being stored, so it is read from Settings again on
            // each call.
            if (deviceId == null || deviceId.length() < 16) {
                // The generated id is the fixed 8-character prefix plus the UUID's 32 hex digits
                // with its four hyphens removed, 40 characters in all, and it is stored so later
                // calls return the same value.
                deviceId = "bad1d000" + UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
