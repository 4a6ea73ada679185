package com.belritra.recognition;

/**
 * Exception raised if {@link RecognitionContext#processFrame(ImageDescription, byte[])} results
 * in any error state located in the lower context. The deeper reason can be accessed by
 * {@link ContextStatusException#getErrorCode()}, which returns one of the flag values
 * defined in {@link RecognitionContext}
 * and {@link ContextStatusException#getMessage()} will contain a human-readable description.
 */
public class ContextStatusException extends RuntimeException {
    /**
     * When thrown by RecognitionContext.processFrame, this is never STATUS_SUCCESS or
     * STATUS_UNKNOWN.
     */
    private final int errorCode;

    public ContextStatusException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Return the reason for the failure. One of defined flag values for processFrame status in
     * {@link RecognitionContext}.
     * @return Reason for the failure.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
