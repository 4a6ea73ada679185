/*
 * Wraps a native scanner session and turns the native barcode arrays it returns into Java lists.
 * Each query fetches an array, converts it, and releases it in a finally block. Conversion keeps a
 * map from native barcode handle to a weak reference, so the same native barcode yields the same
 * Barcode object while that object is still reachable. Entries whose Barcode has been collected
 * are purged through a reference queue at the start of each conversion.
 */
package com.belritra.recognition;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BarcodeScannerSession extends NativeHandle {
    BarcodeScannerSession(long h) {
        super(h);

        // Retaining pairs with sc_barcode_scanner_session_release in release.
        Native.sc_barcode_scanner_session_retain(h);
    }

    @Override
    protected void release(long handle) {
        Native.sc_barcode_scanner_session_release(handle);
    }

    public void clear() {
        Native.sc_barcode_scanner_session_clear(handle);
    }

    public long getLastProcessedFrameId() {
        return Native.sc_barcode_scanner_session_get_last_processed_frame_id(handle);
    }

    public List<Barcode> getNewlyLocalizedCodes() {
        // Starting at 0 lets the finally block run with a defined value even if the native query
        // throws before assignment.
        long barcodes = 0;

        try {
            barcodes = Native.sc_barcode_scanner_session_get_newly_localized_codes(handle);
            return convertNativeToJavaBarcodeList(barcodes);
        } finally {
            Native.sc_barcode_array_release(barcodes);
        }
    }

    public List<Barcode> getAllRecognizedCodes() {
        long barcodes = 0;

        try {
            barcodes = Native.sc_barcode_scanner_session_get_all_recognized_codes(handle);
            return convertNativeToJavaBarcodeList(barcodes);
        } finally {
            Native.sc_barcode_array_release(barcodes);
        }
    }

    /**
     * Keeps the handle itself because get() returns null once the Barcode is collected, yet the
     * map entry must still be found by that key.
     */
    private static class WeakBarcodeReference extends WeakReference<Barcode> {
        private WeakBarcodeReference(Barcode referent, ReferenceQueue<Barcode> q) {
            super(referent, q);
            this.handle = referent.getHandle();
        }

        private long getHandle() {
            return handle;
        }

        private long handle;
    }

    private HashMap<Long, WeakReference<Barcode>> barcodesByHandle = new HashMap<Long, WeakReference<Barcode>>();
    private ReferenceQueue<Barcode> referenceQueue = new ReferenceQueue<Barcode>();

    /**
     * Drains every reference the collector has queued so far and removes each map entry by its
     * stored handle.
     */
    private void removeClearedReferences() {
        for (;;) {
            WeakBarcodeReference ref = (WeakBarcodeReference) referenceQueue.poll();
            if (ref == null) {
                break;
            }

            barcodesByHandle.remove(ref.getHandle());
        }
    }

    public List<Barcode> convertNativeToJavaBarcodeList(long barcodes) {
        removeClearedReferences();

        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // The native size is cast to int for indexing.
        int size = (int)Native.sc_barcode_array_get_size(barcodes);

        for (int i = 0; i < size; i++) {
            long nativeBarcode = Native.sc_barcode_array_get_item_at(barcodes, i);
            WeakReference<Barcode> ref = barcodesByHandle.get(nativeBarcode);
            Barcode codeInstance;

            // A missing entry or a collected referent both lead to a new Barcode, which retains
            // the handle; put replaces any stale entry under the same key.
            if (ref == null || (codeInstance = ref.get()) == null) {
                codeInstance = new Barcode(nativeBarcode);
                barcodesByHandle.put(nativeBarcode, new WeakBarcodeReference(codeInstance, referenceQueue));
            }

            barcodeList.add(codeInstance);
        }

        return barcodeList;
    }

    public List<Barcode> getNewlyRecognizedCodes() {
        long barcodes = 0;

        try {
            barcodes = Native.sc_barcode_scanner_session_get_newly_recognized_codes(handle);
            return convertNativeToJavaBarcodeList(barcodes);
        } finally {
            Native.sc_barcode_array_release(barcodes);
        }
    }
}
