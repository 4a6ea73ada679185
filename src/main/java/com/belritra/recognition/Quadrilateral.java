/*
 * Holds the four corners of a quadrilateral as mutable android Points, built at the origin, copied
 * from caller points, or read from a native quadrilateral handle whose corners are each copied
 * into a fresh Point.
 */
package com.belritra.recognition;

import android.graphics.Point;

public class Quadrilateral {
    public Point top_left;
    public Point top_right;
    public Point bottom_left;
    public Point bottom_right;

    public Quadrilateral() {
        top_left = new Point();
        top_right = new Point();
        bottom_left = new Point();
        bottom_right = new Point();
    }

    /**
     * Copies each native corner's x and y into its own Point; this constructor only reads the
     * handle and never releases it.
     */
    protected Quadrilateral(long sc_quadrilateral) {
        top_left = new Point();
        top_right = new Point();
        bottom_left = new Point();
        bottom_right = new Point();

        long sc_top_left = Native.ScQuadrilateral_top_left_get(sc_quadrilateral);
        long sc_top_right = Native.ScQuadrilateral_top_right_get(sc_quadrilateral);
        long sc_bottom_left = Native.ScQuadrilateral_bottom_left_get(sc_quadrilateral);
        long sc_bottom_right = Native.ScQuadrilateral_bottom_right_get(sc_quadrilateral);

        readPoint(sc_top_left, top_left);
        readPoint(sc_top_right, top_right);
        readPoint(sc_bottom_left, bottom_left);
        readPoint(sc_bottom_right, bottom_right);
    }

    /**
     * Copies coordinates rather than keeping the given Points, so later changes to them do not
     * move this shape; any null argument throws.
     */
    public Quadrilateral(Point tl, Point tr, Point bl, Point br) {
        top_left = new Point();
        top_right = new Point();
        bottom_left = new Point();
        bottom_right = new Point();

        top_left.set(tl.x, tl.y);
        top_right.set(tr.x, tr.y);
        bottom_left.set(bl.x, bl.y);
        bottom_right.set(br.x, br.y);
    }

    private void readPoint(long sc_point, Point point) {
        point.x = Native.ScPoint_x_get(sc_point);
        point.y = Native.ScPoint_y_get(sc_point);
    }
}
