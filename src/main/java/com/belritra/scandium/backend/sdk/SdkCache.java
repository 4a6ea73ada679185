/*
 * Holds the downloaded SDK script at sdk/sdk.js under the given directory; getCachedSdk returns
 * that file when it exists and null otherwise, checking while holding this cache's monitor.
 */
package com.belritra.scandium.backend.sdk;

import android.content.Context;

import com.belritra.scandium.backend.base.DataFileStore;

import java.io.File;

public class SdkCache extends DataFileStore {

    public SdkCache(Context context, File dir) {
        super(context, new File(dir, "sdk"));
    }

    public File getCachedSdk() {
        synchronized (this) {
            File sdk = new File(getDir(), "sdk.js");
            if (!sdk.exists()) {
                sdk = null;
            }
            return sdk;
        }
    }

}
