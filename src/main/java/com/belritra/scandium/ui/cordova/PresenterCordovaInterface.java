/*
 * Cordova interface that exposes the plugin waiting for an activity result, which CordovaPresenter
 * reads when pausing.
 */
package com.belritra.scandium.ui.cordova;

import android.app.Activity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

public class PresenterCordovaInterface extends CordovaInterfaceImpl {

    public PresenterCordovaInterface(Activity activity) {
        super(activity);
    }

    public CordovaPlugin activityResultPlugin() {
        return this.activityResultCallback;
    }
}
