/*
 * Turns one set of web-app scanner options into JSON with ScannerSettings.toJson, reads that JSON
 * into PickerSettings, and checks the enabled symbologies, a symbology extension, the camera
 * facing, the duplicate filter and a property. It then round-trips the native
 * BarcodeScannerSettings through its JSON form. A second test expects PickerSettings.fromJson to
 * throw JSONParseException for an unknown symbology name.
 */
package com.belritra.scandium.services.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belritra.base.util.JSONParseException;
import com.belritra.picker.PickerSettings;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The web app's scanner options become the picker's settings and the native scanner settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerSettingsTest {

    @Test
    public void optionsBecomeNativeSettingsAndBack() throws Exception {
        String options = "{\"symbologies\":[\"EAN13\",\"GS1_DATABAR_EXPANDED\",\"EAN_UPC2\"],"
                + "\"camera\":\"FRONT\",\"properties\":{\"sharp_symbol_count_check_enabled\":true},"
                + "\"ui\":{\"size\":0.5},\"appKey\":\"\"}";

        // Two steps in one line: ScannerSettings builds the JSON, and PickerSettings.fromJson
        // reads it, so the checks below see the result of both.
        PickerSettings settings = PickerSettings.fromJson(new ScannerSettings(options).toJson());

        assertTrue(settings.getSymbologySettings2(Barcode.SYMBOLOGY_EAN13).isEnabled());
        assertTrue(settings.getSymbologySettings2(Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED).isEnabled());
        // SYMBOLOGY_TWO_DIGIT_ADD_ON must stay off with these options, and UPCA, though not
        // listed, must have remove_leading_zero enabled.
        assertFalse(settings.getSymbologySettings2(Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON).isEnabled());
        assertTrue(settings.getSymbologySettings2(Barcode.SYMBOLOGY_UPCA).isExtensionEnabled("remove_leading_zero"));
        // FRONT becomes facing 1, and the duplicate filter is expected to be 1200 although the
        // options set none; the boolean property arrives as the integer 1.
        assertEquals(1, settings.getCameraFacing());
        assertEquals(1200, settings.getScannerSettings().getCodeDuplicateFilter());
        assertEquals(1, settings.getProperty("sharp_symbol_count_check_enabled"));
        // A copy, as the picker applies it, keeps an explicit matrix classification.
        settings.setProperty("svm_2d_block_classification", 2);
        assertEquals(2, settings.copy().getProperty("svm_2d_block_classification"));

        // Parsing this JSON and serialising it again must give the same string, so the field order
        // and value formatting of toJSON have to be stable.
        JSONObject json = settings.getScannerSettings().toJSON();
        BarcodeScannerSettings back = BarcodeScannerSettings.createWithJson(json.toString());
        assertEquals(json.toString(), back.toJSON().toString());
    }

    @Test(expected = JSONParseException.class)
    public void unknownSymbologyIsRefused() throws Exception {
        PickerSettings.fromJson(new ScannerSettings("{\"symbologies\":[\"NO_SUCH_CODE\"]}").toJson());
    }
}
