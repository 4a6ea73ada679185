/*
 * Wraps either a native barcode handle or, when the handle is 0, a Java-only barcode built from a
 * symbology and a data string. Each getter checks the handle first: zero returns the stored values
 * or fixed defaults (-1, an unknown composite flag, an empty Quadrilateral), and nonzero asks
 * Native. The package constructor retains the native barcode, and release releases it. getData
 * decodes the raw bytes range by range, using the charset names that native reports for each
 * range, and falls back to Latin-1 for a range that fails.
 */
package com.belritra.recognition;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class Barcode extends NativeHandle {
    /**
     * Read only while handle is 0; a handle-backed barcode gets its data from native.
     */
    private String fallbackData = null;

    /**
     * Like fallbackData, used only without a handle; otherwise getSymbology asks native.
     */
    private int symbology = Barcode.SYMBOLOGY_UNKNOWN;

    /**
     * Java-only barcode with no native handle: getData and getRawData return the given data,
     * getSymbology and getSymbologyName reflect the given symbology, and the other getters return
     * their handle-less defaults.
     */
    public Barcode(int symbology, String data) {
        super(0);

        this.symbology = symbology;
        this.fallbackData = data;
    }

    Barcode(long handle) {
        super(handle);

        // Retaining here pairs with sc_barcode_release in release, so this object holds its own
        // reference to the native barcode.
        Native.sc_barcode_retain(handle);
    }

    public Barcode(TrackedObject trackedObject) {
        // Goes through the package constructor, so the tracked object's handle is shared and
        // retained.
        this(trackedObject.getHandle());
    }

    @Override
    protected void release(long handle) {
        Native.sc_barcode_release(handle);
    }

    public int getSymbology() {
        return handle == 0 ? symbology : Native.sc_barcode_get_symbology(handle);
    }

    public String getSymbologyName() {
        // A handle-less barcode reports the name of the symbology it was given.
        return Native.sc_symbology_to_string(getSymbology());
    }

    public boolean isGs1DataCarrier() {
        // A handle-less barcode is never a GS1 carrier; a positive native result means true.
        return handle != 0 && Native.sc_barcode_is_gs1_data_carrier(handle) > 0;
    }

    public int getCompositeFlag() {
        return handle == 0 ? SC_COMPOSITE_FLAG_UNKNOWN : Native.sc_barcode_get_composite_flag(handle);
    }

    public boolean isRecognized() {
        // A handle-less barcode counts as recognized, since its data was given directly.
        return handle == 0 || Native.sc_barcode_is_recognized(handle) > 0;
    }

    public byte[] getRawData() {
        if (handle == 0) {
            // getBytes uses the platform default charset, so the bytes for non-ASCII data depend
            // on the JVM; a null fallbackData throws NullPointerException here.
            return fallbackData.getBytes();
        } else {
            // The length is read first so the array is sized exactly before native fills it.
            int dataSize = Native.sc_barcode_get_data_length(handle);
            byte[] needle = new byte[dataSize];
            Native.sc_barcode_fill_data(handle, needle);
            return needle;
        }
    }

    public String  getData() {
        if (handle == 0) {
            return fallbackData;
        } else {
            byte[] rawData = getRawData();
            // The encoding array lists byte ranges of the raw data, from start up to but not
            // including end, each with a charset name. Each range is deleted inside the loop, and
            // the array is freed and deleted after it.
            long arr = Native.sc_barcode_get_data_encoding(handle);
            long arrSize = Native.sc_encoding_array_get_size(arr);
            // Capacity is three chars per raw byte; for example, 10 bytes give room for 30 chars.
            // The buffer's position tracks how much has been written.
            CharBuffer chars = CharBuffer.allocate(rawData.length * 3);

            for (long i = 0; i < arrSize; ++i) {
                long r = Native.sc_encoding_array_get_item_at(arr, i);
                String encoding = Native.ScEncodingRange_encoding_get(r);
                long start = Native.ScEncodingRange_start_get(r);
                long end = Native.ScEncodingRange_end_get(r);
                // The wrap limits the view to one range: start 4 and end 9 cover the 5 bytes from
                // index 4.
                ByteBuffer data = ByteBuffer.wrap(rawData, (int) start, (int)(end - start));

                try {
                    // decode writes at the buffer's current position, so ranges are joined in
                    // array order. The catch covers anything thrown here, such as Charset.forName
                    // rejecting an unknown or unsupported name.
                    Charset.forName(encoding).newDecoder().decode(data, chars, true);
                }
                catch (Exception e) {
                    // If decoding with the given encoding fails, just assume latin1
                    for (long ci = start; ci < end; ++ci) {
                        // Masking with 0xFF maps each byte to the char of the same unsigned value,
                        // so byte -23 becomes char 233.
                        chars.put((char) (rawData[(int)ci] & 0xFF));
                    }
                }

                Native.delete_ScEncodingRange(r);
            }

            Native.sc_encoding_array_free(arr);
            Native.delete_ScEncodingArray(arr);
            // Only the chars up to the position hold decoded text; the rest of the backing array
            // is unused.
            return new String(chars.array(), 0, chars.position());
        }
    }

    public int getSymbolCount() {
        // -1 marks a barcode without a native handle.
        return handle == 0 ? -1 : Native.sc_barcode_get_symbol_count(handle);
    }

    public int getFrameId() {
        return handle == 0 ? -1 : (int) Native.sc_barcode_get_frame_id(handle);
    }

    public Quadrilateral getLocation() {
        if (handle == 0) {
            // A default Quadrilateral is the location reported for a handle-less barcode.
            return new Quadrilateral();
        } else {
            long location = Native.sc_barcode_get_location(handle);
            // The Java quadrilateral is built from the native one before that native object is
            // deleted on the next line.
            Quadrilateral ret = new Quadrilateral(location);

            Native.delete_ScQuadrilateral(location);
            return ret;
        }
    }

    public boolean isColorInverted() {
        // Only a recognized, handle-backed barcode queries native. A native result of 1 means
        // inverted; any other value gives false.
        if (handle == 0 || !isRecognized()) {
            return false;
        }
        return Native.sc_barcode_is_color_inverted(handle) == 1;
    }

    public static String symbologyToString(int symbology) {
        return Native.sc_symbology_to_string(symbology);
    }

    public static int symbologyFromString(String symbology) {
        return Native.sc_symbology_from_string(symbology);
    }

    /**
     * These constants are read from the native library when the class initializes, so their values
     * come from it.
     */
    public static final int SYMBOLOGY_UNKNOWN = Native.SC_SYMBOLOGY_UNKNOWN_get();
    public static final int SYMBOLOGY_EAN13 = Native.SC_SYMBOLOGY_EAN13_get();
    public static final int SYMBOLOGY_EAN8 = Native.SC_SYMBOLOGY_EAN8_get();
    public static final int SYMBOLOGY_UPCA = Native.SC_SYMBOLOGY_UPCA_get();
    public static final int SYMBOLOGY_UPCE = Native.SC_SYMBOLOGY_UPCE_get();
    public static final int SYMBOLOGY_CODE128 = Native.SC_SYMBOLOGY_CODE128_get();
    public static final int SYMBOLOGY_CODE11 = Native.SC_SYMBOLOGY_CODE11_get();
    public static final int SYMBOLOGY_CODE25 = Native.SC_SYMBOLOGY_CODE25_get();
    public static final int SYMBOLOGY_CODE39 = Native.SC_SYMBOLOGY_CODE39_get();
    public static final int SYMBOLOGY_CODE93 = Native.SC_SYMBOLOGY_CODE93_get();
    public static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = Native.SC_SYMBOLOGY_INTERLEAVED_2_OF_5_get();
    public static final int SYMBOLOGY_QR = Native.SC_SYMBOLOGY_QR_get();
    public static final int SYMBOLOGY_MICRO_QR = Native.SC_SYMBOLOGY_MICRO_QR_get();
    public static final int SYMBOLOGY_DATA_MATRIX = Native.SC_SYMBOLOGY_DATA_MATRIX_get();
    public static final int SYMBOLOGY_PDF417 = Native.SC_SYMBOLOGY_PDF417_get();
    public static final int SYMBOLOGY_MICRO_PDF417 = Native.SC_SYMBOLOGY_MICRO_PDF417_get();
    public static final int SYMBOLOGY_MSI_PLESSEY = Native.SC_SYMBOLOGY_MSI_PLESSEY_get();
    public static final int SYMBOLOGY_GS1_DATABAR = Native.SC_SYMBOLOGY_GS1_DATABAR_get();
    public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = Native.SC_SYMBOLOGY_GS1_DATABAR_EXPANDED_get();
    public static final int SYMBOLOGY_GS1_DATABAR_LIMITED = Native.SC_SYMBOLOGY_GS1_DATABAR_LIMITED_get();
    public static final int SYMBOLOGY_CODABAR = Native.SC_SYMBOLOGY_CODABAR_get();
    public static final int SYMBOLOGY_AZTEC = Native.SC_SYMBOLOGY_AZTEC_get();
    public static final int SYMBOLOGY_MAXICODE = Native.SC_SYMBOLOGY_MAXICODE_get();
    public static final int SYMBOLOGY_TWO_DIGIT_ADD_ON = Native.SC_SYMBOLOGY_TWO_DIGIT_ADD_ON_get();
    public static final int SYMBOLOGY_FIVE_DIGIT_ADD_ON = Native.SC_SYMBOLOGY_FIVE_DIGIT_ADD_ON_get();
    public static final int SYMBOLOGY_KIX = Native.SC_SYMBOLOGY_KIX_get();
    public static final int SYMBOLOGY_RM4SCC = Native.SC_SYMBOLOGY_RM4SCC_get();
    public static final int SYMBOLOGY_DOTCODE = Native.SC_SYMBOLOGY_DOTCODE_get();
    /**
     * Holds 25 symbologies; SYMBOLOGY_UNKNOWN, SYMBOLOGY_KIX and SYMBOLOGY_RM4SCC are not among
     * them.
     */
    public static final int[] ALL_SYMBOLOGIES = {
            SYMBOLOGY_EAN13, SYMBOLOGY_EAN8, SYMBOLOGY_UPCA, SYMBOLOGY_UPCE,
            SYMBOLOGY_CODE11, SYMBOLOGY_CODE128,
            SYMBOLOGY_CODE25, SYMBOLOGY_CODE39, SYMBOLOGY_CODE93, SYMBOLOGY_INTERLEAVED_2_OF_5,
            SYMBOLOGY_QR, SYMBOLOGY_DATA_MATRIX, SYMBOLOGY_PDF417, SYMBOLOGY_MICRO_PDF417,
            SYMBOLOGY_MSI_PLESSEY,
            SYMBOLOGY_GS1_DATABAR, SYMBOLOGY_GS1_DATABAR_EXPANDED, SYMBOLOGY_GS1_DATABAR_LIMITED,
            SYMBOLOGY_CODABAR,
            SYMBOLOGY_AZTEC, SYMBOLOGY_MAXICODE,
            SYMBOLOGY_TWO_DIGIT_ADD_ON, SYMBOLOGY_FIVE_DIGIT_ADD_ON,
            SYMBOLOGY_DOTCODE, SYMBOLOGY_MICRO_QR
    };

    public static final int SC_COMPOSITE_FLAG_NONE = Native.SC_COMPOSITE_FLAG_NONE_get();
    /**
     * This is the value getCompositeFlag returns for a barcode without a handle.
     */
    public static final int SC_COMPOSITE_FLAG_UNKNOWN = Native.SC_COMPOSITE_FLAG_UNKNOWN_get();
    public static final int SC_COMPOSITE_FLAG_LINKED = Native.SC_COMPOSITE_FLAG_LINKED_get();
    public static final int SC_COMPOSITE_FLAG_GS1_A = Native.SC_COMPOSITE_FLAG_GS1_A_get();
    public static final int SC_COMPOSITE_FLAG_GS1_B = Native.SC_COMPOSITE_FLAG_GS1_B_get();
    public static final int SC_COMPOSITE_FLAG_GS1_C = Native.SC_COMPOSITE_FLAG_GS1_C_get();
}
