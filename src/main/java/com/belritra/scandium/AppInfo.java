/*
 * Reports fixed build facts (build type, version names, debug flag) as constants and reads the
 * rest through the application context: whether the customer build token resource is non-empty, an
 * optional raw "default_logo" drawable found by name, and the cache directory.
 */
package com.belritra.scandium;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public class AppInfo {

    private final Context context;

    public AppInfo(Context context) {
        // Keeps the application context rather than the passed one, so an Activity given here is
        // not held for the object's lifetime.
        this.context = context.getApplicationContext();
    }

    public String getBuildType() {
        return "release";
    }

    public String getVersionName() {
        return "2.1.16";
    }

    public String getSdkVersion() {
        return "5.7.2";
    }

    public boolean isDebugBuild() {
        return false;
    }

    public boolean hasCustomerToken() {
        return !context.getResources().getString(R.string.customer_build_token).isEmpty();
    }

    public Drawable getDefaultLogo() {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("default_logo", "raw", context.getPackageName());
        // getIdentifier returns 0 when no resource has that name, so a missing logo gives null.
        if (resId > 0) {
            return ContextCompat.getDrawable(context, resId);
        }
        return null;
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }
}
