/*
 * Computes the barcode scan areas (full, wide and square rectangles plus their constraints) for a
 * picker, expressed through a caller-supplied Matrix. getScanArea picks the orientation, treating
 * a null context as portrait. It then either maps stored AreaSettings through the matrix or, when
 * none apply, lets currentScanArea push the mapped active area and hotspot into the native scanner
 * settings and read the resulting areas back. When matrix scanning is on, both location
 * constraints are overridden to CODE_LOCATION_IGNORE.
 */
package com.belritra.engine;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belritra.base.display.DisplayUtils;
import com.belritra.picker.AreaSettings;
import com.belritra.picker.PickerSettings;
import com.belritra.recognition.BarcodeScannerSettings;
import com.belritra.recognition.Native;

public class RestrictedAreaHelper {

    private static AreaSettings mapScanArea(final Matrix matrix, final AreaSettings settings) {
        final AreaSettings result = new AreaSettings();
        // mapRect writes into the destination rect, so the rect fields of a freshly built
        // AreaSettings must already exist; constraints are copied unchanged because a matrix does
        // not apply to them.
        matrix.mapRect(result.fullArea, settings.fullArea);
        matrix.mapRect(result.wideArea, settings.wideArea);
        matrix.mapRect(result.squareArea, settings.squareArea);
        result.squareConstraint = settings.squareConstraint;
        result.wideConstraint = settings.wideConstraint;
        return result;
    }

    private static AreaSettings currentScanArea(
            final boolean portrait, final Matrix matrix, final PickerSettings settings) {
        // Read the hotspot from the picker settings.
        final PointF hotSpot = settings.getHotSpot();

        // Pick the rectangle for the current orientation.
        final RectF pickerArea = portrait ? settings.getActiveScanningArea(0)
                : settings.getActiveScanningArea(1);

        // Transform this rectangle accordingly.
        final RectF transformedRect = new RectF();
        // For example, a matrix scaling by 2 maps (0.1, 0.2, 0.5, 0.6) to (0.2, 0.4, 1.0, 1.2).
        matrix.mapRect(transformedRect, pickerArea);

        // Update hotspot position.
        final float[] hotSpotPts = {hotSpot.x, hotSpot.y};
        matrix.mapPoints(hotSpotPts);

        // Set the restricted area.
        final long scPoint = Native.sc_point_f_make(hotSpotPts[0], hotSpotPts[1]);
        // The native rectangle takes left, top, width and height, so the example above becomes
        // 0.2, 0.4, 0.8, 0.8; the last argument passes 1 for portrait and 0 for landscape.
        final long scRect = Native.sc_rectangle_f_make(
                transformedRect.left, transformedRect.top, transformedRect.width(), transformedRect.height());
        Native.sc_barcode_scanner_settings_set_restricted_scan_area(settings.getScannerSettings().getHandle(),
                scRect, scPoint, portrait ? 1 : 0);
        // Both native handles are deleted right after the setter returns, so every call allocates
        // and frees its own pair.
        Native.delete_ScPoint(scPoint);
        Native.delete_ScRectangleF(scRect);
        AreaSettings result = new AreaSettings();
        BarcodeScannerSettings scannerSettings = settings.getScannerSettings();
        // The returned areas are whatever the scanner settings report after the native update, not
        // the matrix-mapped rectangle computed above.
        result.wideArea = scannerSettings.getCodeLocationArea1d();
        result.squareArea = scannerSettings.getCodeLocationArea2d();
        result.fullArea = scannerSettings.getSearchArea();
        result.squareConstraint = scannerSettings.getCodeLocationConstraint2d();
        result.wideConstraint = scannerSettings.getCodeLocationConstraint1d();
        return result;
    }

    public static AreaSettings getScanArea(
            final Context context, final Matrix matrix, final PickerSettings settings) {
        final boolean isPortrait = (context == null) || DisplayUtils.isPortrait(context);

        final AreaSettings area;
        // In portrait the landscape settings are mapped if present, and in landscape the portrait
        // settings; the native path runs only when that one is null.
        if (isPortrait && settings.getLandscapeAreaSettings() != null) {
            area = mapScanArea(matrix, settings.getLandscapeAreaSettings());
        } else if (!isPortrait && (settings.getPortraitAreaSettings() != null)) {
            area = mapScanArea(matrix, settings.getPortraitAreaSettings());
        } else {
            area = currentScanArea(isPortrait, matrix, settings);
        }
        if (settings.isMatrixScanEnabled()) {
            area.squareConstraint = BarcodeScannerSettings.CODE_LOCATION_IGNORE;
            area.wideConstraint = BarcodeScannerSettings.CODE_LOCATION_IGNORE;
        }
        return area;
    }
}
