/*
 * Gives page JavaScript control of the surrounding screen: a wait indicator, title, toast alerts,
 * left and right toolbar items, a back-key callback, sound playback, scrolling, the top bar and an
 * input dialog, all passed to one UiService built with the same UiBridge that receives callbacks.
 * Toolbar clicks and dialog buttons reach the page through sendCallback under caller keys.
 * Activity lifecycle events suspend, resume and release the service, and reset clears both toolbar
 * sides and hides the wait indicator.
 */
package com.belritra.scandium.ui2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belritra.scandium.bridge.ActivityHost;
import com.belritra.scandium.bridge.BackHandler;
import com.belritra.scandium.bridge.BaseBridge;
import com.belritra.scandium.bridge.Lifecycle;
import com.belritra.scandium.bridge.WindowController;
import com.belritra.scandium.ui.dialog.UserDialogOptions;
import com.belritra.scandium.response.UserDialogResponse;
import com.belritra.scandium.services.ui.UiService;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

import java.util.HashMap;

public class UiApi
        extends BaseBridge
        implements Lifecycle, BackHandler
{

    public static final String API_NAME_V2 = "Native_Ui";

    private final UiService service;

    public UiApi(Context context,
                 UiBridge callbackExecutor,
                 ActivityHost activityHost,
                 WindowController windowController
    ) {
        // The UiBridge is the BridgeHost for sendCallback and is also handed to the service below.
        super(callbackExecutor);

        this.service = new UiService(context, callbackExecutor, activityHost, windowController);
    }

    @JavascriptInterface
    @Deprecated
    public void showLoader(String text) {
        // Deprecated alias kept for older pages; the other deprecated methods below delegate the
        // same way.
        showWaitIndicator(text);
    }

    @JavascriptInterface
    public void showWaitIndicator(String text) {
        service.showProgress(text);
    }

    @JavascriptInterface
    @Deprecated
    public void hideLoader() {
        hideWaitIndicator();
    }

    @JavascriptInterface
    public void hideWaitIndicator() {
        service.hideProgress();
    }

    @JavascriptInterface
    public void setTitle(String title) {
        service.setTitle(title);
    }

    @JavascriptInterface
    @Deprecated
    public void showAlert(String text) {
        alert(text);
    }

    @JavascriptInterface
    public void alert(String text) {
        // Shows the text through the service's toast, not a dialog.
        service.showToast(text);
    }

    @JavascriptInterface
    public void onBack(String callbackKey) {
        // Registers the key whose callback onBack and onUp fire; removeOnBack unregisters it.
        service.registerCallback(callbackKey);
    }

    @JavascriptInterface
    public void removeOnBack() {
        service.unregisterCallback();
    }

    @JavascriptInterface
    @Deprecated
    public void addTextMenuItem(String name, final String callbackKey) {
        addMenuItem(name, callbackKey);
    }

    @JavascriptInterface
    @Deprecated
    public void addMenuItem(String text, final String callbackKey) {
        addMenuItem(null, text, callbackKey);
    }

    @JavascriptInterface
    public void addMenuItem(String id, String text, final String callbackKey) {
        // Adds to the right-hand items; each click sends callbackKey with no payload.
        service.addRightItem(id, text, new UiService.ToolbarCallback() {
            @Override
            public void onClick() {
                sendCallback(new JsonArgument(callbackKey));
            }
        });
    }

    @JavascriptInterface
    @Deprecated
    public void clearTextMenuItems() {
        clearMenuItems();
    }

    @JavascriptInterface
    public void clearMenuItems() {
        service.clearRightItems();
    }

    @JavascriptInterface
    public void removeMenuItem(String identifier) {
        service.removeRightItem(identifier);
    }

    @JavascriptInterface
    @Deprecated
    public void addToolbarButton(String iconName, final String callbackKey, String text) {
        // Passes a null id, like the two-argument addMenuItem.
        addToolbarButton(null, iconName, callbackKey, text);
    }

    @JavascriptInterface
    public void addToolbarButton(String id, String iconName, final String callbackKey, String text) {
        // Adds a left-hand item with id and icon name; a click sends callbackKey with no payload.
        service.addLeftItem(id, iconName, new UiService.ToolbarCallback() {
            @Override
            public void onClick() {
                sendCallback(new JsonArgument(callbackKey));
            }
        });
    }

    @JavascriptInterface
    public void clearToolbarButtons() {
        service.clearLeftItems();
    }

    @JavascriptInterface
    public void removeToolbarButton(String identifier) {
        service.removeLeftItem(identifier);
    }

    @JavascriptInterface
    public void playSound(String basePath) {
        service.playSound(basePath);
    }

    @JavascriptInterface
    public void setScrollingEnabled(boolean enabled) {
        service.setScrollEnabled(enabled);
    }

    @JavascriptInterface
    @Deprecated
    public void showUserDialog(final String positiveKey,
                               final String negativeKey,
                               String options
    ) {
        showDialog(positiveKey, negativeKey, options);
    }

    @JavascriptInterface
    public void showDialog(
            final String positiveKey,
            final String negativeKey,
            String options
    ) {
        // fromJson2 turns the options JSON into UserDialogOptions before the dialog is shown.
        UserDialogOptions dialogOptions = fromJson2(options, UserDialogOptions.class);
        service.showInputDialog(dialogOptions, new UiService.DialogListener() {
            @Override
            public void onPositiveClick(HashMap<String, String> inputResults) {
                // The map of input results is wrapped in a UserDialogResponse as the positive
                // payload; the negative key gets none.
                sendCallback(new JsonArgument(positiveKey, new UserDialogResponse(inputResults)));
            }

            @Override
            public void onNegativeClick() {
                sendCallback(new JsonArgument(negativeKey));
            }
        });
    }

    @JavascriptInterface
    public void showTopBar() {
        service.showActionBar();
    }

    @JavascriptInterface
    public void hideTopBar() {
        service.hideActionBar();
    }

    @Override
    public void onStart() {
        service.resumeProgress();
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
        // Suspends progress while stopped; onStart resumes it.
        service.suspendProgress();
    }

    @Override
    public void onDestroy() {
        // Frees the service on destroy; onResume and onPause do nothing.
        service.release();
    }

    @Override
    public boolean onUp() {
        // Up and back fire the same registered callback and return whatever fireBackCallback
        // reports.
        return service.fireBackCallback();
    }

    @Override
    public boolean onBack() {
        return service.fireBackCallback();
    }

    @Override
    public void reset() {
        // Base state resets first, then both toolbar sides are cleared and the wait indicator
        // hidden, through the public methods so the service gets the same calls the page would
        // make.
        super.reset();
        clearMenuItems();
        clearToolbarButtons();
        hideWaitIndicator();
    }

}
