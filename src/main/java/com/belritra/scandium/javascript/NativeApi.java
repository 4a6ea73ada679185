/*
 * Exposes native app functions to JavaScript running in a WebView, under the bridge name held in
 * API_NAME_V2. Each method marked @JavascriptInterface can be called from page script. Most of
 * them return values read from the UriOpener built in the constructor, which also opens URIs and
 * ends the activity. Asynchronous results, such as the outcome of openUri, go back to script
 * through sendCallback under a key the script passed in. Deprecated methods remain as aliases that
 * forward to newer ones, and onStart is the only lifecycle hook that does any work.
 */
package com.belritra.scandium.javascript;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.BridgeHost;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.deviceinfo.DeviceInfoBridge;
import com.belritra.scandium.logging.DeviceInfoProvider;
import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.services.UriOpener;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class NativeApi
    extends BaseBridge
    implements Lifecycle
{
    @SuppressWarnings("WeakerAccess")
    public static final String API_NAME_V2= "Native";

    @Deprecated
    private final DeviceInfoBridge infoProvider;

    private final Context context;

    private final UriOpener activityController;

    public NativeApi(final Context context,
                     final BridgeHost bridgeHost,
                     final ActivityHost host,
                     final DeviceInfoBridge infoProvider)
    {
        super(bridgeHost);

        this.context = context;
        this.activityController = createActivityController(context, bridgeHost, host);
        this.infoProvider = infoProvider;
    }
    
    /**
     * Builds the UriOpener and is protected so a subclass can supply another one. It runs from the
     * constructor before infoProvider is assigned, so an override that reads that field sees null.
     */
    protected UriOpener createActivityController(final Context context,
                                                 final BridgeHost bridgeHost,
                                                 final ActivityHost controller)
    {
        return new UriOpener(context, bridgeHost, controller);
    }

    /**
     * Opens url asynchronously and answers on one of two callback keys: successKey with no payload
     * when the open works, or failureKey carrying an UNABLE_TO_OPEN error when it does not.
     */
    @JavascriptInterface
    public void openUri(final String url,
                        final String successKey,
                        final String failureKey)
    {
        activityController.openUri(url, new UriOpener.UriOpenCallback() {
            @Override
            public void onSuccess() {
                sendCallback(new JsonArgument(successKey));
            }

            @Override
            public void onFailure() {
                sendCallback(new JsonArgument(
                    failureKey,
                    new ErrorInfo(ErrorInfo.ErrorCode.UNABLE_TO_OPEN)));
            }
        });
    }

    @JavascriptInterface
    public String getAppVersion() {
        return DeviceInfoProvider.getAppVersion(context);
    }

    @JavascriptInterface
    public String getPlatformName() {
        return "ANDROID";
    }

    /**
     * Builds the S4 base address from the release name. "Staging" turns the host prefix s4 into
     * staging-s4, "Sandbox" turns it into sandbox-s4, and any other name leaves s4. The returned
     * string ends with the customer id followed by a hyphen.
     */
    @JavascriptInterface
    public String getS4BaseUrl() {
        String serverPrefix = "s4";
        switch (activityController.getDeviceInfo().resolveName("release")) {
            case "Staging":
                serverPrefix = "staging-" + serverPrefix;
                break;
            case "Sandbox":
                serverPrefix = "sandbox-" + serverPrefix;
                break;
            default:
                break;
        }

        return "https://" + serverPrefix + ".belritra.com/v1/" + activityController.getDeviceConfig().getCustomerId() + "-";
    }

    /**
     * Uses the same release switch as getS4BaseUrl, but here the environment is a suffix:
     * "Staging" gives the host prefix scandium-events-staging, and other names keep
     * scandium-events.
     */
    @JavascriptInterface
    public String getEventDbBaseUrl() {
        String serverPrefix = "scandium-events";
        switch (activityController.getDeviceInfo().resolveName("release")) {
            case "Staging":
                serverPrefix += "-staging";
                break;
            case "Sandbox":
                serverPrefix += "-sandbox";
                break;
            default:
                break;
        }
        return "https://" + serverPrefix + ".belritra.com/";
    }

    @JavascriptInterface
    public String getActivityId() {
        return activityController.getTaskId();
    }

    @JavascriptInterface
    public String getPlatformAccessToken() {
        return activityController.getToken();
    }

    /**
     * Returns the opener's device name; the deprecated getBackendUrl forwards here as well.
     */
    @JavascriptInterface
    public String getPlatformUrl() {
        return activityController.getDeviceName();
    }

    @JavascriptInterface
    public void stopActivity() {
        activityController.finishActivity();
    }

    /**
     * Logs the number sent from script, then passes it unchanged to ErrorInfo as its log level.
     */
    @JavascriptInterface
    public void setInternalApiVersion(int version) {
        Logger.info("BelritraApi", "setting internal api version to " + version);
        ErrorInfo.setLogLevel(version);
    }

    /**
     * Kept for old scripts; it now only ends the activity.
     */
    @JavascriptInterface
    @Deprecated
    public void openWelcomeScreen() {
        stopActivity();
    }

    @JavascriptInterface
    @Deprecated
    public String getDeviceInfo() {
        return infoProvider.getInfo();
    }

    @JavascriptInterface
    @Deprecated
    public String getBackendUrl() {
        return getPlatformUrl();
    }

    @JavascriptInterface
    @Deprecated
    public String getApiKey() {
        return getPlatformAccessToken();
    }

    /**
     * Reports onOpenSucceeded to the opener each time the host starts; the remaining hooks are
     * empty.
     */
    @Override
    public void onStart() {
        activityController.onOpenSucceeded();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
