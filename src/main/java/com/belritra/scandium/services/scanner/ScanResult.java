/*
 * Wraps a list of barcode results that Gson serializes under the key codes. It is built either by
 * converting each picker Barcode or from an existing list.
 */
package com.belritra.scandium.services.scanner;

import com.google.gson.annotations.SerializedName;
import com.belritra.picker.BarcodeResults;
import com.belritra.recognition.Barcode;
import com.belritra.scandium.marker.Marker2;

import java.util.ArrayList;
import java.util.List;

public class ScanResult implements Marker2 {

    @SerializedName("codes")
    private List<BarcodeResult> codes = new ArrayList<>();

    protected ScanResult(BarcodeResults results) {
        super();
        for (Barcode barcode : results.getBarcodes()) {
            codes.add(new BarcodeResult(barcode));
        }
    }

    protected ScanResult(List<BarcodeResult> barcodes) {
        super();
        // Keeps the given list itself as codes.
        codes = barcodes;
    }
}
