/*
 * Describes where codes are expected in the frame for one orientation. It holds a square and a
 * wide normalized rectangle, each with a hint or restrict constraint, plus a full area and a
 * primary scan direction. fromJson builds an instance from a JSON object and keeps the defaults
 * for absent keys, and copy makes an independent duplicate.
 */
package com.belritra.picker;

import android.graphics.RectF;

import com.belritra.base.util.JSONParseException;
import com.belritra.base.util.JsonHelper;
import com.belritra.recognition.BarcodeScannerSettings;

import org.json.JSONObject;

public class AreaSettings {
    
    /**
     * Both constraints default to the hint value, matching the "hint" fallback in fromJson.
     */
    public int squareConstraint = BarcodeScannerSettings.CODE_LOCATION_HINT;
    public int wideConstraint = BarcodeScannerSettings.CODE_LOCATION_HINT;
    /**
     * These are normalized rectangles that default to the whole frame, 0..1 on both axes.
     */
    public RectF squareArea = new RectF(0, 0, 1, 1);
    public RectF wideArea = new RectF(0, 0, 1, 1);
    /**
     * fromJson never sets this one, so it stays the full frame unless assigned directly.
     */
    public RectF fullArea = new RectF(0, 0, 1, 1);
    public int primaryDirection = 2;

    @Override
    public Object clone() {
        return copy();
    }

    public AreaSettings copy() {
        // The fresh instance owns its own RectF objects, and set copies the coordinates into them,
        // so later changes to either object's rectangles do not affect the other.
        AreaSettings res = new AreaSettings();
        res.squareConstraint = this.squareConstraint;
        res.squareArea.set(this.squareArea);
        res.wideArea.set(this.wideArea);
        res.wideConstraint = this.wideConstraint;
        res.fullArea.set(this.fullArea);
        res.primaryDirection = this.primaryDirection;
        return res;
    }

    private static int parseConstraint(String str) throws JSONParseException {
        // The match ignores case, so "Restrict" and "HINT" are accepted; any other text, including
        // an empty string, throws.
        if (str.equalsIgnoreCase("restrict")) {
            return BarcodeScannerSettings.CODE_LOCATION_RESTRICT;
        } else if (str.equalsIgnoreCase("hint")) {
            return BarcodeScannerSettings.CODE_LOCATION_HINT;
        } else {
            throw new JSONParseException("invalid constraint '" + str + "'. Must be hint or restrict");
        }
    }

    // 1 = vertical, 2 = horizontal
    private static int parseDirection(String str) throws JSONParseException {
        if (str.equalsIgnoreCase("vertical")) {
            return 1;
        } else if (str.equalsIgnoreCase("horizontal")) {
            return 2;
        } else {
            throw new JSONParseException("invalid direction '" + str + "'. Must be vertical or horizontal");
        }
    }

    public static AreaSettings fromJson(JSONObject settingsJSON) throws JSONParseException {

        AreaSettings res = new AreaSettings();

        // An absent key keeps the full-frame default; a present one replaces the rectangle object
        // with the one JsonHelper returns.
        if (JsonHelper.hasKey(settingsJSON, "wideCodeLocationArea", false)) {
            res.wideArea = JsonHelper.getRect(settingsJSON, "wideCodeLocationArea", false);
        }
        // A missing constraint key falls back to "hint", and a missing "primaryDirection" falls
        // back to "horizontal", which is 2.
        res.wideConstraint = parseConstraint(JsonHelper.getString(settingsJSON, "wideCodeLocationConstraint", "hint"));

        if (JsonHelper.hasKey(settingsJSON, "squareCodeLocationArea", false)) {
            res.squareArea = JsonHelper.getRect(settingsJSON, "squareCodeLocationArea", false);
        }
        res.squareConstraint = parseConstraint(JsonHelper.getString(settingsJSON, "squareCodeLocationConstraint", "hint"));

        res.primaryDirection = parseDirection(JsonHelper.getString(settingsJSON, "primaryDirection", "horizontal"));

        return res;
    }

}
