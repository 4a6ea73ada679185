/*
 * Stores one freehand stroke as points, a hex color and a width, all serializable, and draws it as
 * a dot, a line or a smoothed quadratic path. Paint, midpoints and path are transient and built
 * lazily on draw. addPoint keeps smoothPoints one shorter than points, so buildPath can read
 * smoothPoints[index - 1].
 */
package com.belritra.scandium.annotation.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Stroke implements Renderable {
    @SerializedName("points")
    private final List<float[]> points = new ArrayList();
    @SerializedName("eraser")
    private final boolean eraser;
    @SerializedName("color")
    private final String colorHex;
    @SerializedName("width")
    private final float strokeWidth;
    private transient Paint paint = null;
    // Midpoints between consecutive points, used as curve anchors for smoothing.
    private transient List<float[]> smoothPoints = null;
    private transient Path path = null;
    private transient boolean pathDirty = true;


    public Stroke(int color, float width) {
        this.eraser = false;
        // Stores the color as eight lowercase ARGB hex digits, so 0xFFFF0000 becomes "#ffff0000",
        // which Color.parseColor reads back.
        this.colorHex = String.format("#%08x", color);
        this.strokeWidth = width;
    }

    private void initPaint() {
        if(this.paint == null) {
            this.paint = new Paint();
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.parseColor(this.colorHex));
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setXfermode(null);
        }

    }

    /**
     * Built only once: n points give n - 1 midpoints, and zero or one point gives an empty list.
     * After that, addPoint extends it.
     */
    private void computeSmoothPoints() {
        if(this.smoothPoints == null) {
            this.smoothPoints = new ArrayList();
            if(this.points.size() > 1) {
                for (int i = 1; i < this.points.size(); ++i) {
                    float[] smooth = midpoint((float[]) this.points.get(i - 1), (float[]) this.points.get(i));
                    smoothPoints.add(smooth);
                }
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        this.initPaint();
        this.computeSmoothPoints();
        // Zero points draw nothing, one draws a dot, two draw a straight line, and three or more
        // draw the smoothed path.
        switch(this.points.size()) {
        case 0:
            return;
        case 1:
            float[] first = (float[])this.points.get(0);
            canvas.drawPoint(first[0], first[1], this.paint);
            break;
        case 2:
            float[] p1 = (float[])this.points.get(0);
            float[] p2 = (float[])this.points.get(1);
            canvas.drawLine(p1[0], p1[1], p2[0], p2[1], this.paint);
            break;
        default:
            canvas.drawPath(this.buildPath(), this.paint);
        }

    }

    /**
     * Starts at the first point, draws a straight line to the first midpoint, then a quadratic
     * curve for each later point, using the previous raw point as the control and the next
     * midpoint as the end, and finishes with a line to the last point. For points A, B, C that
     * gives moveTo A, lineTo mid(A,B), quadTo B to mid(B,C), lineTo C.
     */
    private Path buildPath() {
        if(this.path == null || this.pathDirty) {
            this.path = new Path();
            float[] smooth;
            float[] prev = null;
            for(int index = 0; index < this.points.size(); ++index) {
                float[] p = (float[])this.points.get(index);
                if(index == 0) {
                    this.path.moveTo(p[0], p[1]);
                } else {
                    smooth = (float[])this.smoothPoints.get(index - 1);
                    if(index == 1) {
                        this.path.lineTo(smooth[0], smooth[1]);
                    } else {
                        this.path.quadTo(prev[0], prev[1], smooth[0], smooth[1]);
                    }
                }

                prev = p;
            }

            if(prev != null) {
                this.path.lineTo(prev[0], prev[1]);
            }
        }

        return this.path;
    }

    private float[] midpoint(float[] point1, float[] point2) {
        // For example, (0, 0) and (4, 2) give (2, 1).
        return new float[]{(point1[0] + point2[0]) / 2.0F, (point1[1] + point2[1]) / 2.0F};
    }

    /**
     * computeSmoothPoints runs first so the list exists before it is extended. A midpoint is added
     * only when there is an earlier point. The return value is that of ArrayList.add.
     */
    public boolean addPoint(Point p) {
        this.computeSmoothPoints();
        float[] point = new float[]{(float)p.x, (float)p.y};
        if(!this.points.isEmpty()) {
            float[] prev = (float[])this.points.get(this.points.size() - 1);
            float[] smooth = this.midpoint(prev, point);
            this.smoothPoints.add(smooth);
        }

        return this.points.add(point);
    }
}
