/*
 * Public holder for the startup values PickerImpl gathers and passes to the scan engine through
 * setCameraState; the context is held weakly, so this object does not keep it alive.
 */
package com.belritra.engine;

import android.content.Context;

import com.belritra.base.camera2.CameraConfig;
import com.belritra.picker.PickerSettings;

import java.io.File;
import java.lang.ref.WeakReference;

public class PickerParams {
    public String licenseKey;
    public File storageDir;
    public String packageName;
    public String deviceId;
    public CameraConfig deviceInfo;
    public boolean portraitUnsupported;
    public PickerSettings scanSettings = null;
    public WeakReference<Context> contextRef = null;
}
