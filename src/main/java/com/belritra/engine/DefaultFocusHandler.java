/*
 * Focus handler that skips the native state machine's decisions: each update returns new settings
 * with tap-to-focus off and focus mode IGNORE.
 */
package com.belritra.engine;

import com.belritra.base.camera.FocusConfig;
import com.belritra.base.camera.FocusConfig.FocusMode;

public class DefaultFocusHandler extends FocusStateMachineHandle {
    public DefaultFocusHandler(FocusOptionsHandle options) {
        super(options);
    }

    public static FocusConfig defaultSettings() {
        FocusConfig settings = new FocusConfig();
        settings = new FocusConfig();
        settings.tapToFocus = false;
        settings.mode = FocusMode.IGNORE;
        return settings;
    }

    @Override
    protected void release(long nativeHandle) {
    }

    /**
     * Ignores the flag and never polls the native machine; each call returns a new
     * defaultSettings() object.
     */
    @Override
    public FocusConfig update(boolean macroPreferred) {
        return defaultSettings();
    }
}
