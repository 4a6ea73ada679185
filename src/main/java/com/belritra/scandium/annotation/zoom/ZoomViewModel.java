/*
 * Keeps a zoom and pan transform for one bitmap in a view and publishes it to the View2 and an
 * optional MatrixListener. setViewSize first fits the bitmap so it covers the view, centered, and
 * records that displayed size as imageWidth and imageHeight; scale is then a multiplier on that
 * fit, held between minScale and maxScale. onZoom and onPanZoom change the matrix, and
 * clampTranslation then pulls the image back so it does not leave the view edges.
 * notifyMatrixChanged passes the same Matrix instance each time.
 */
package com.belritra.scandium.annotation.zoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.belritra.scandium.annotation.GestureDispatcher.NoOpGestureListener;

public class ZoomViewModel extends NoOpGestureListener {
    /**
     * Relative to the cover fit; setViewSize lowers it so zooming out stops where the whole bitmap
     * fits inside the view.
     */
    private float minScale = 1.0f;
    private float maxScale = 4.0f;
    /**
     * Current zoom as a multiple of the fit from setViewSize; 1 means the cover fit.
     */
    float scale = 1.0f;

    private int viewWidth;
    private int viewHeight;
    protected float imageWidth;
    protected float imageHeight;

    /**
     * Last view size that was handled; 0 makes the next setViewSize run the fit again.
     */
    int lastWidth;
    int lastHeight;

    private final View2 view;
    private Matrix matrix;
    private float[] matrixValues;

    private Bitmap bitmap;
    private MatrixListener listener = null;

    public ZoomViewModel(View2 view) {
        this.view = view;
        matrix = new Matrix();
        matrixValues = new float[9];
        view.setMatrix(matrix);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        view.setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean onZoom(PointF focus, float factor) {
        float previousScale = scale;
        // Clamps scale and rescales factor so the matrix lands exactly on the bound. Example:
        // scale 3.5 and factor 1.5 give 5.25, clamped to 4 with factor 4 / 3.5 ≈ 1.14.
        scale *= factor;

        if (scale > maxScale) {
            scale = maxScale;
            factor = maxScale / previousScale;
        } else if (scale < minScale) {
            scale = minScale;
            factor = minScale / previousScale;
        }

        // While the scaled image is no larger than the view on either axis, zoom pivots on the
        // view center; otherwise it pivots on the gesture focus.
        if ((imageWidth * scale <= viewWidth) ||
                (imageHeight * scale <= viewHeight)) {
            matrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);
        } else {
            matrix.postScale(factor, factor, focus.x, focus.y);
        }

        notifyMatrixChanged();
        // clampTranslation notifies again only if it shifts the matrix.
        clampTranslation();

        return true;
    }

    @Override
    public boolean onPanZoom(float vx, float vy) {
        // Panning is dropped on any axis where the scaled image fits inside the view.
        float offsetX = offsetIfOverflow(vx, viewWidth, imageWidth * scale);
        float offsetY = offsetIfOverflow(vy, viewHeight, imageHeight * scale);
        matrix.postTranslate(offsetX, offsetY);
        clampTranslation();
        notifyMatrixChanged();
        view.invalidate();
        return true;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        if (lastWidth != this.viewWidth || lastHeight != this.viewHeight) {
            if (this.viewWidth != 0 && this.viewHeight != 0) {
                lastHeight = this.viewHeight;
                lastWidth = this.viewWidth;

                // The fit runs only while scale is 1; otherwise a size change only re-clamps.
                if (scale == 1) {
                    if (bitmap == null || bitmap.getWidth() == 0 ||
                            bitmap.getHeight() == 0) {
                        // Without a usable bitmap the last size is reset, so a later call with the
                        // same size tries the fit again.
                        lastWidth = 0;
                        lastHeight = 0;
                        return;
                    }
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    float scaleWidth = (float) this.viewWidth / bitmapWidth;
                    float scaleHeight = (float) this.viewHeight / bitmapHeight;

                    // The larger ratio makes the bitmap cover the view, cropping one axis.
                    // Example: view 1000x500 and bitmap 2000x2000 give ratios 0.5 and 0.25,
                    // fitScale 0.5, a 1000x1000 image, minScale 0.25 / 0.5 = 0.5, and a (0, -250)
                    // shift to center it.
                    float fitScale = Math.max(scaleWidth, scaleHeight);
                    matrix.setScale(fitScale, fitScale);

                    minScale = Math.min(scaleWidth, scaleHeight) / fitScale;

                    float spaceHeight = this.viewHeight - (bitmapHeight * fitScale);
                    float spaceWidth = this.viewWidth - (bitmapWidth * fitScale);
                    // Equals the bitmap size times fitScale, the displayed size at scale 1.
                    imageWidth = this.viewWidth - spaceWidth;
                    imageHeight = this.viewHeight - spaceHeight;
                    matrix.postTranslate(spaceWidth / 2, spaceHeight / 2);

                    notifyMatrixChanged();
                }

                clampTranslation();
            }
        }
    }

    private void clampTranslation() {
        // Get current translation.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        // Compute amount needed to clamp the translation.
        float fixTransX = clampOffset(transX, viewWidth, imageWidth * scale);
        float fixTransY = clampOffset(transY, viewHeight, imageHeight * scale);

        // Translate to the new clamped coordinate.
        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
            notifyMatrixChanged();
        }
    }

    /**
     * Returns the shift needed, not the new position. An image smaller than the view must stay
     * within [0, vSize - iSize], a larger one within [vSize - iSize, 0] so no gap shows at an
     * edge. Example: vSize 1000, iSize 1500 and trans 100 return -100.
     */
    private float clampOffset(float trans, float vSize, float iSize) {
        float minTrans, maxTrans;

        if (iSize <= vSize) {
            minTrans = 0;
            maxTrans = vSize - iSize;
        } else {
            minTrans = vSize - iSize;
            maxTrans = 0;
        }

        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0;
    }

    private float offsetIfOverflow(float trans, float vSize, float iSize) {
        return (iSize <= vSize) ? 0 : trans;
    }


    /**
     * ZoomImageView gets invalidate and setImageBitmap from its image view base class and
     * implements only setMatrix.
     */
    public interface View2 {
        void setMatrix(Matrix matrix);

        void invalidate();

        void setImageBitmap(Bitmap bitmap);
    }

    public void setMatrixListener(MatrixListener listener) {
        this.listener = listener;
    }

    private void notifyMatrixChanged() {
        view.setMatrix(this.matrix);
        if (listener != null) {
            listener.onMatrixChanged(matrix);
        }
    }

    public interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }
}
