/*
 * Copies the fields of a recognition Barcode into a plain object whose fields carry Gson
 * serialized names, so it can be written to JSON or handed to ScannerService.addBarcodes as queued
 * scanner input.
 */
package com.belritra.scandium.services.scanner;

import com.google.gson.annotations.SerializedName;
import com.belritra.recognition.Barcode;

public class BarcodeResult {

    @SerializedName("symbology")
    private int symbology;

    @SerializedName("symbologyName")
    private String symbologyName;

    @SerializedName("isGs1DataCarrier")
    private boolean isGs1DataCarrier;

    @SerializedName("data")
    private String data;

    /**
     * Stays null when the barcode has no raw data; otherwise it is a boxed copy the same length as
     * the byte array.
     */
    @SerializedName("rawData")
    private Integer[] rawData;

    protected BarcodeResult(Barcode barcode) {
        symbology = barcode.getSymbology();
        symbologyName = barcode.getSymbologyName();
        isGs1DataCarrier = barcode.isGs1DataCarrier();
        data = barcode.getData();
        byte[] raw = barcode.getRawData();
        if (raw != null) {
            rawData = new Integer[raw.length];
            for (int i = 0; i < raw.length; i++) {
                // The cast widens with sign, so a byte 0xFF becomes -1, not 255.
                rawData[i] = (int) raw[i];
            }
        }
    }

    public String getSymbologyName() {
        return symbologyName;
    }

    public String getData() {
        return data;
    }
}
