package com.belritra.recognition;

/**
 * A Barcode with a stable tracking id. When a delegate is set, decoded fields come from it, but
 * frame id and location always come from the tracked object.
 */
public final class TrackedBarcode extends Barcode {

    /**
     * Captured once at construction, so it never changes for this instance.
     */
    private final long id;
    private Quadrilateral predictedLocation = null;
    private float deltaTimeSeconds = 0;

    private Barcode delegate = null;
    private boolean animateFromPreviousToNextState = true;

    TrackedBarcode(TrackedObject object) {
        super(object);
        this.id = object.getId();
    }

    TrackedBarcode(TrackedObject object, Barcode delegate) {
        this(object);
        this.delegate = delegate;
    }

    public long getId() {
        return id;
    }

    /**
     * Provides a Quadrilateral connecting the successive vertices of the predicted code location in the image fed to the recognition engine.
     *
     * <p>Falls back to the current location when no prediction has been set.
     *
     * @return the predicted code location
     */
    public Quadrilateral getPredictedLocation() {
        // With no prediction set, this is the same as getLocation().
        return predictedLocation == null ? getLocation() : predictedLocation;
    }

    void setPredictedLocation(Quadrilateral predictedLocation) {
        this.predictedLocation = predictedLocation;
    }

    /**
     * Provides the number of milliseconds to the next expected location prediction for this object
     *
     * <p>In case the object will not be infered this value is set to 0 ms
     *
     * @return the delta time from the last prediction time
     */
    public long getDeltaTimeForPrediction() {
        // Converts seconds to milliseconds, truncating toward zero: 0.0335 s gives 33 ms. The
        // default 0 gives 0.
        return (long)(1000.f * deltaTimeSeconds);
    }

    void setDeltaTimeSeconds(float deltaTimeSeconds) {
        this.deltaTimeSeconds = deltaTimeSeconds;
    }

    @Override
    public int getSymbology() {
        // Without a delegate, this falls back to the tracked object's own data. The same applies
        // to the overrides below.
        return delegate != null ? delegate.getSymbology() : super.getSymbology();
    }

    @Override
    public String getSymbologyName() {
        return delegate != null ? delegate.getSymbologyName() : super.getSymbologyName();
    }

    @Override
    public boolean isGs1DataCarrier() {
        return delegate != null ? delegate.isGs1DataCarrier() : super.isGs1DataCarrier();
    }

    @Override
    public int getCompositeFlag() {
        return delegate != null ? delegate.getCompositeFlag() : super.getCompositeFlag();
    }

    @Override
    public boolean isRecognized() {
        return delegate != null ? delegate.isRecognized() : super.isRecognized();
    }

    void setAnimateFromPreviousToNextState(boolean animateFromPreviousToNextState) {
        this.animateFromPreviousToNextState = animateFromPreviousToNextState;
    }

    /**
     * Returns whether the associated overlays should be animated when being moved
     * to a different location or not.
     *
     * By default this property is enabled.
     *
     * @return {@code true} if the overlay should be animated, {@code false} otherwise
     */
    public boolean shouldAnimateFromPreviousToNextState() {
        return animateFromPreviousToNextState;
    }

    @Override
    public byte[] getRawData() {
        return delegate != null ? delegate.getRawData() : super.getRawData();
    }

    @Override
    public String getData() {
        return delegate != null ? delegate.getData() : super.getData();
    }

    @Override
    public int getSymbolCount() {
        return delegate != null ? delegate.getSymbolCount() : super.getSymbolCount();
    }

    /**
     * Deliberately not delegated: the frame id belongs to the tracked object.
     */
    @Override
    public int getFrameId() {
        return super.getFrameId();
    }

    /**
     * Deliberately not delegated: the location belongs to the tracked object.
     */
    @Override
    public Quadrilateral getLocation() {
        return super.getLocation();
    }

}
