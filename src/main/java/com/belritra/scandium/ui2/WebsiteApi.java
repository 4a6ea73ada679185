/*
 * Lets page JavaScript open a web page in a separate view, close it, run script in it and
 * subscribe to named page events, all through a WebsiteService built with the same UiBridge that
 * delivers callbacks. Loading reports success or failure under caller keys, while event listeners
 * report both under one key. Back asks the service to go back, up is never consumed, and destroy
 * releases the service.
 */
package com.belritra.scandium.ui2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.bridge.BackHandler;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.ui.dialog.BottomBarOptions;
import com.belritra.scandium.response.WebsiteFailResponse;
import com.belritra.scandium.services.ui.WebsiteService;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class WebsiteApi
        extends BaseBridge
        implements Lifecycle, BackHandler {

    public static final String API_NAME_V2 = "Native_Ui_Website";

    private final WebsiteService service;

    public WebsiteApi(Context context, UiBridge callbackExecutor, ViewManager viewManager) {
        super(callbackExecutor);
        this.service = createService(context, callbackExecutor, viewManager);
    }

    /**
     * Called from the constructor, so an override must not rely on subclass fields.
     */
    protected WebsiteService createService(Context context, UiBridge callbackExecutor, ViewManager viewManager) {
        return new WebsiteService(context, callbackExecutor, viewManager);
    }

    @JavascriptInterface
    @Deprecated
    public void loadWebsite(String url, final String successKey) {
        // A null errorKey makes load failures send nothing; see onFailed below.
        loadWebsite(url, successKey, null);
    }

    @JavascriptInterface
    public void loadWebsite(String url, final String successKey, final String errorKey) {
        // Empty JSON options leave showBottomBar at its default of true.
        loadWebsiteWithOptions(url, "{}", successKey, errorKey);
    }

    @JavascriptInterface
    public void loadWebsiteWithOptions(String url, String options, final String successKey, final String errorKey) {
        BottomBarOptions websiteOptions = fromJson2(options, BottomBarOptions.class);
        service.open(url, websiteOptions, new WebsiteService.Listener() {
            @Override
            public void onLoad() {
                // Success sends successKey with no payload.
                sendCallback(new JsonArgument(successKey));
            }

            @Override
            public void onFailed(Integer errorCode, String description) {
                if (errorKey != null) {
                    // Failures go back only when an error key was given, with code and description
                    // in a WebsiteFailResponse.
                    sendCallback(new JsonArgument(errorKey, new WebsiteFailResponse(errorCode, description)));
                }
            }
        });
    }

    @JavascriptInterface
    public void hideWebsite() {
        service.close();
    }

    @JavascriptInterface
    public void evaluateJavascript(String js) {
        service.runScript(js);
    }

    @JavascriptInterface
    public void onEvent(String eventName, final String callbackKey) {
        // An unknown event name gives null here, and the method returns without registering a
        // listener, so the page never hears back.
        WebsiteService.WebsiteEvent event = WebsiteService.WebsiteEvent.getByEventName(eventName);
        if (event == null) {
            // Do not invoke callback
            return;
        }

        // Both outcomes report under the same callbackKey, so the page tells them apart by
        // payload.
        service.addListener(event, new WebsiteService.Listener() {
            @Override
            public void onLoad() {
                sendCallback(new JsonArgument(callbackKey));
            }

            @Override
            public void onFailed(Integer errorCode, String description) {
                // With debug logging on, the failure goes back as an ErrorInfo with code
                // WEBSITE_LOAD_FAILED and the description, dropping the numeric error code;
                // otherwise as a WebsiteFailResponse with both.
                if (ErrorInfo.isDebugLogging()) {
                    sendCallback(new JsonArgument(
                            callbackKey,
                            new ErrorInfo(ErrorInfo.ErrorCode.WEBSITE_LOAD_FAILED, description)
                    ));
                } else {
                    sendCallback(new JsonArgument(callbackKey, new WebsiteFailResponse(errorCode, description)));
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Do nothing
    }

    @Override
    public void onResume() {
        // Do nothing
    }

    @Override
    public void onPause() {
        // Do nothing
    }

    @Override
    public void onStop() {
        // Do nothing
    }

    @Override
    public void onDestroy() {
        service.destroy();
    }

    @Override
    public boolean onUp() {
        return false;
    }

    @Override
    public boolean onBack() {
        // Returns the service's answer to going back in the page.
        return service.goBack();
    }

}
