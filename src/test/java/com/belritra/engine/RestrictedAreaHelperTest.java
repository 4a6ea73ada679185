/*
 * Checks how RestrictedAreaHelper turns the active scanning band into scanner area settings. The
 * first test turns a horizontal band into a vertical one through a portrait matrix and checks how
 * matrix scanning changes the location constraints. The second checks that an area reaching
 * outside the unit frame is not kept.
 */
package com.belritra.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.belritra.picker.AreaSettings;
import com.belritra.picker.PickerSettings;
import com.belritra.recognition.BarcodeScannerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The restricted scanning band reaches the scanner settings turned with the display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestrictedAreaHelperTest {

    @Test
    public void restrictedBandIsTurnedIntoTheFrame() {
        PickerSettings settings = PickerSettings.createDefault();
        // The band the scanner container sets for restrictedAreaScanningEnabled.
        settings.setActiveScanningArea(1, new RectF(0, 0.46f, 1, 0.54f));
        settings.setActiveScanningArea(0, new RectF(0, 0.46f, 1, 0.54f));
        // A portrait display, as the engine builds it: the frame is turned back by 90 degrees.
        Matrix portrait = new Matrix();
        // Rotating by -90 degrees about (0.5, 0.5) maps (x, y) to (y, 1 - x), so the band y 0.46
        // to 0.54 becomes x 0.46 to 0.54 across the full height.
        portrait.postRotate(-90, 0.5f, 0.5f);

        AreaSettings area = RestrictedAreaHelper.getScanArea(null, portrait, settings);

        assertEquals(0.46f, area.fullArea.left, 1e-5f);
        assertEquals(0.54f, area.fullArea.right, 1e-5f);
        assertEquals(0f, area.fullArea.top, 1e-5f);
        assertEquals(1f, area.fullArea.bottom, 1e-5f);
        // Without matrix scanning, codes outside the band are restricted.
        assertEquals(BarcodeScannerSettings.CODE_LOCATION_RESTRICT, area.wideConstraint);

        settings.setMatrixScanEnabled(true);
        area = RestrictedAreaHelper.getScanArea(null, portrait, settings);
        // With matrix scanning on, both the wide and the square constraint become ignore.
        assertEquals(BarcodeScannerSettings.CODE_LOCATION_IGNORE, area.wideConstraint);
        assertEquals(BarcodeScannerSettings.CODE_LOCATION_IGNORE, area.squareConstraint);
    }

    @Test
    public void areaOutsideTheFrameIsIgnored() {
        PickerSettings settings = PickerSettings.createDefault();
        settings.setActiveScanningArea(0, new RectF(0, 0.9f, 1, 1.2f));
        // A bottom of 1.2 lies outside the 0-to-1 frame, so the area read back is the whole frame.
        assertEquals(new RectF(0, 0, 1, 1), settings.getActiveScanningArea(0));
    }
}
