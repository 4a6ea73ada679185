/*
 * Gives the app the default locale, keeps the screen on through the WindowController's
 * FLAG_KEEP_SCREEN_ON, and reads device access and configuration from the BelritraBootstrap
 * injected in the constructor. setWakeLock records the requested state, so onResume sets the flag
 * again and onPause and onStop clear it without losing the request.
 */
package com.belritra.scandium.services.device;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.belritra.scandium.ScandiumApplication;
import com.belritra.scandium.auth.BelritraBootstrap;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.backend.dto.DeviceAccess;
import com.belritra.scandium.backend.dto.DeviceConfig;
import com.belritra.scandium.logging.DeviceInfo;
import com.belritra.scandium.logging.DeviceInfoProvider;

import java.util.Locale;

import javax.inject.Inject;

public class DeviceService {
    private final Context context;
    private final WindowController window;
    private boolean wakeLockHeld = false;

    @Inject
    BelritraBootstrap dataSource;

    public DeviceService(Context context, WindowController window) {
        this.context = context;
        this.window = window;
        ScandiumApplication.applicationComponent.inject(this);
    }

    public String getLanguage2() {
        // Returns the language code only, e.g. "en" for the en_US locale, where getLocale returns
        // "en_US".
        return Locale.getDefault().getLanguage();
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public void setWakeLock(boolean wakeLock) {
        if (wakeLock) {
            keepScreenOn();
        }
        else {
            releaseScreenOn();
        }
        // Recorded after the flag is applied, so later lifecycle calls follow the last request.
        wakeLockHeld = wakeLock;
    }

    public void onResume() {
        if (wakeLockHeld) {
            keepScreenOn();
        }
    }

    public void onPause() {
        if (wakeLockHeld) {
            // wakeLockHeld stays true here, so the next onResume puts the flag back.
            releaseScreenOn();
        }
    }

    public void onStop() {
        if (wakeLockHeld) {
            releaseScreenOn();
        }
    }

    private void keepScreenOn() {
        Log.i("DeviceService", "Setting screen wake lock");
        window.addWindowFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseScreenOn() {
        Log.i("DeviceService", "Releasing screen wake lock");
        window.clearWindowFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public DeviceAccess getDeviceAccess() {
        // Relies on the injection done in the constructor, since dataSource is null before it.
        return dataSource.getDeviceAccessManager().getDeviceAccess();
    }

    public DeviceConfig getDeviceConfig() {
        return dataSource.getDataService().getAssetStore().getConfig();
    }

    public DeviceInfo getEnvironment() {
        return DeviceInfoProvider.getDeviceInfo(context);
    }
}
