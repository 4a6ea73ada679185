/*
 * Builds the app's User-Agent string and reads the language of the current configuration locale.
 */
package com.belritra.scandium.network;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.belritra.scandium.logging.DeviceInfoProvider;

import java.util.Locale;

public class UserAgent {

    // Public

    public static String buildUserAgent(Context context) {
        // Product/version name, then the package name, build number and Android release in
        // parentheses, e.g. version 2.3, build 57 on Android 10 gives "…/2.3 (<package>; build:57;
        // Android 10)".
        return "Flow/" + DeviceInfoProvider.getVersionName(context) +
                " (" + context.getPackageName() +
                "; build:" + DeviceInfoProvider.getBuildNumber(context) +
                "; Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getLocaleLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;

        // Returns the locale's language code, such as "en", without the country part.
        return locale.getLanguage();
    }

}
