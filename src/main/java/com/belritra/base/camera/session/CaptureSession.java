package com.belritra.base.camera.session;

import android.content.Context;
import android.graphics.Point;

import com.belritra.base.display.DisplayUtils;

import java.util.List;

/**
 * Chooses the camera preview size. Subclasses set the largest size allowed; among the sizes within
 * it, the one whose aspect ratio is closest to the display's wins, and of similar ratios the
 * larger one.
 */
public abstract class CaptureSession {

    /** A preview size in pixels, long side first as cameras report it. */
    public static class PreviewSize {
        public final int width;
        public final int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final int maxLongSide;
    private final int maxShortSide;

    protected CaptureSession(int maxLongSide, int maxShortSide) {
        this.maxLongSide = maxLongSide;
        this.maxShortSide = maxShortSide;
    }

    /**
     * When no size fits the limit, the smallest size is used.
     */
    public PreviewSize selectPreviewSize(Context context, List<PreviewSize> sizes) {
        Point display = DisplayUtils.getDisplaySize(context);
        float displayRatio = ratio(display.x, display.y);
        PreviewSize best = null;
        PreviewSize smallest = null;
        for (PreviewSize size : sizes) {
            if (smallest == null || area(size) < area(smallest)) {
                smallest = size;
            }
            if (Math.max(size.width, size.height) > maxLongSide || Math.min(size.width, size.height) > maxShortSide) {
                continue;
            }
            if (best == null || isBetter(size, best, displayRatio)) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    private static boolean isBetter(PreviewSize candidate, PreviewSize best, float displayRatio) {
        float candidateDifference = Math.abs(ratio(candidate.width, candidate.height) - displayRatio);
        float bestDifference = Math.abs(ratio(best.width, best.height) - displayRatio);
        // Ratios within 0.05 of each other count as the same; then the larger size wins.
        if (Math.abs(candidateDifference - bestDifference) > 0.05f) {
            return candidateDifference < bestDifference;
        }
        return area(candidate) > area(best);
    }

    private static float ratio(int a, int b) {
        return (float) Math.max(a, b) / Math.max(1, Math.min(a, b));
    }

    private static long area(PreviewSize size) {
        return (long) size.width * size.height;
    }
}
