/*
 * Snaps raw orientation degrees to 0, 90, 180 or 270 and calls the overridable onRotationChanged
 * when the snapped value changes; readings between the snap ranges yield no callback.
 */
package com.belritra.scandium.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationMonitor extends OrientationEventListener {
    private int rotation;

    public OrientationMonitor(Context context) {
        super(context);

        this.rotation = 0;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int newRotation;

        // Rotation in degrees; angles between the snap ranges give -1
        if(orientation >= 330 || orientation < 30) {
            newRotation = 0;
        } else if(orientation >= 60 && orientation < 120) {
            newRotation = 90;
        } else if(orientation >= 150 && orientation < 210) {
            newRotation = 180;
        } else if(orientation >= 240 && orientation < 300) {
            newRotation = 270;
        } else {
            newRotation = -1;
        }

        // -1 is the unknown-orientation reading. Since -1 < 30 it would land in the 0 range, so it
        // is skipped here.
        if(this.rotation != newRotation && orientation != -1) {
            // Gap readings store -1 without a callback, so 80 (90), then 45 (-1), then 100 (90)
            // reports 90 a second time.
            this.rotation = newRotation;

            if(newRotation != -1) {
                this.onRotationChanged(newRotation);
            }
        }
    }

    /**
     * Empty hook for subclasses; it only ever receives 0, 90, 180 or 270.
     */
    public void onRotationChanged(int newRotation) {

    }
}
