/*
 * Adapts a BarcodeScannerSession and ObjectTracker into the BarcodeResults seen by scan callbacks,
 * and gathers the codes and tracks those callbacks reject. The driver must toggle setInDidScan and
 * setInDidProcess around the callbacks, because addBarcode and addTrackedBarcode throw outside
 * them; collectRejectedCodes and getRejectedTrackIds then read what was gathered. release and
 * resetBarcodes only raise the didScan and didProcess flags, which resetFlags clears. reset clears
 * those flags plus the session, tracker, tracked ids and zoom, but leaves the rejection map alone.
 */
package com.belritra.engine;

import com.belritra.picker.BarcodeResults;
import com.belritra.base.camera.FrameCallback;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeScannerSession;
import com.belritra.recognition.ObjectTracker;
import com.belritra.recognition.TrackedBarcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanSessionState implements BarcodeResults {
    private BarcodeScannerSession session;
    private ObjectTracker tracker;

    // Tracks which codes were accepted or rejected
    private final HashMap<Barcode, Boolean> rejectedCodes;
    /**
     * Ids of tracked barcodes rejected in didProcess; emptied only by resetSession.
     */
    private final Set<Long> trackedIds;

    private int width;
    private int height;

    /**
     * Newly recognized and newly localized code lists are exposed only while this equals 2; any
     * other value yields fresh empty lists.
     */
    private int recognitionState;

    private float zoom = 0;

    private boolean didScan = false;
    private boolean didProcess = false;

    public int getJpegQuality() {
        return jpegQuality;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    private int jpegQuality = 90;

    private FrameCallback frameCallback = null;

    private String textResult = null;

    public ScanSessionState(BarcodeScannerSession session, ObjectTracker tracker) {
        this.session = session;
        this.tracker = tracker;
        rejectedCodes = new HashMap<Barcode, Boolean>();
        trackedIds = new HashSet<Long>();
        // Clears the session and tracker at construction, so the state starts from an empty
        // session.
        reset();
    }

    public void reset() {
        resetFlags();
        resetSession();
    }

    public boolean hasNewTrack() {
        return tracker.didSeeNewTrackThenReset();
    }

    public boolean isTrackerEnabled() {
        return tracker.isEnabled();
    }

    public void setTrackerEnabled(boolean enabled) {
        tracker.setEnabled(enabled);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public List<Barcode> getBarcodes() {
        return (recognitionState == 2)
                ? session.getNewlyRecognizedCodes() : new ArrayList<Barcode>();
    }

    @Override
    public List<Barcode> getRecognizedBarcodes() {
        return (recognitionState == 2)
                ? session.getNewlyLocalizedCodes() : new ArrayList<Barcode>();
    }

    @Override
    public List<Barcode> getRejectedBarcodes() {
        // Unlike the two getters above, this ignores recognitionState and returns every code the
        // session has recognized.
        return session.getAllRecognizedCodes();
    }

    @Override
    public Map<Long, TrackedBarcode> getTrackedBarcodes() {
        return tracker.getTrackedBarcodes();
    }

    @Override
    public void release() {
        // Only raises didScan, read back through isDidScan; nothing is freed here.
        didScan = true;
    }

    protected void setInDidScan(boolean didScan) {
        inDidScan = didScan;
    }
    @Override
    public void addBarcode(Barcode barcode) {
        if (!inDidScan) {
            throw new IllegalStateException("Rejecting codes is only allowed in the didScan callback");
        }
        // Barcode is a HashMap key, so repeated puts for an equal code overwrite one entry; a
        // later acceptNewCodes turns it to false.
        rejectedCodes.put(barcode, true);
    }

    /**
     * Returns keys whose value is true and then empties the map, so a second call without new
     * puts returns an empty list.
     */
    public List<Barcode> collectRejectedCodes() {
        ArrayList<Barcode> result = new ArrayList<Barcode>();
        for (Map.Entry<Barcode, Boolean> entry : rejectedCodes.entrySet()) {
            if (entry.getValue()) {
                result.add(entry.getKey());
            }
        }
        rejectedCodes.clear();
        return result;
    }

    protected void setInDidProcess(boolean didProcess) {
        this.inDidProcess = didProcess;
    }

    @Override
    public void addTrackedBarcode(TrackedBarcode barcode) {
        if (!inDidProcess) {
            throw new IllegalStateException("Rejecting tracked codes is only allowed in the didProcess callback");
        }
        trackedIds.add(barcode.getId());
    }
    public Set<Long> getRejectedTrackIds() {
        // Returns a copy, so callers cannot change the stored ids.
        return new HashSet<Long>(trackedIds);
    }


    @Override
    public void resetBarcodes() {
        // Only raises didProcess, read back through isDidProcess; no codes are cleared.
        didProcess = true;
    }
    public boolean isDidScan() {
        return didScan;
    }

    private boolean inDidProcess = false;
    private boolean inDidScan = false;

    public boolean isDidProcess() {
        return didProcess;
    }

    public void resetFlags() {
        didScan = false;
        didProcess = false;
    }

    public boolean hasNewCodes() {
        // Always false while recognitionState is not 2, since getBarcodes then returns an empty
        // list.
        return !getBarcodes().isEmpty();
    }

    public void resetSession() {
        clearTracker();
        session.clear();
        trackedIds.clear();

        zoom = 0;
    }

    public void clearTracker() {
        tracker.clear();
    }

    public void setFrameCallback(FrameCallback b) {
        frameCallback  = b;
    }

    public FrameCallback getFrameCallback() {
        return frameCallback;
    }

    public void acceptNewCodes() {
        for (Barcode code : getBarcodes()) {
            // Stored as false so collectRejectedCodes skips them; this also overrides an earlier
            // rejection of an equal code.
            rejectedCodes.put(code, false);
        }
    }

    public void setRecognitionState(int recognitionState) {
        this.recognitionState = recognitionState;
    }

    /**
     * Text recognized in the current frame, or null. Only a text pipeline produces text; the
     * recognition library has none, so this stays null and text listeners are not called.
     */
    public String getTextResult() {
        return textResult;
    }

}
