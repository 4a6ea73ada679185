package com.belritra.engine;

import android.content.Context;
import android.graphics.PointF;

import com.belritra.picker.PickerSettings;

/**
 * Base class for the Scan View.
 */
public abstract class ScanViewBase extends com.belritra.picker.ScanViewBase {
    //
    // CONSTRUCTORS
    //

    /**
     * Constructor.
     *
     * @param context
     *            The context
     */
    public ScanViewBase(final Context context) {
        // Subclasses provide the actual view. These abstract members are what the engine drives:
        // session state, picker context, size, permission text, tap focus, pinch zoom, scanning
        // activity and viewfinder centre.
        super(context);
    }

    /**
     * Sets the session data for the {@link ScanViewBase}.
     *
     * @param state
     *         The session data.
     */
    public abstract void setSessionState(final ScanSessionState state);

    /**
     * Configures the {@link ScanViewBase} with the context from the picker settings.
     *
     * @param context
     *         The picker settings object.
     */

    public abstract void setScanContext(final PickerSettings context);

    /**
     * Width and height are in the units the caller uses for view layout.
     */
    public abstract void setViewSize2(final int width, final int height);

    public abstract String getMissingCameraPermissionInfoText();

    public abstract void setAutoFocusOnTapEnabled(final boolean enabled);

    public abstract void setPinchToZoomEnabled(final boolean enabled);

    public abstract void setScanningActive(final boolean active);

    public abstract void setViewfinderCenter(final PointF center);

}
