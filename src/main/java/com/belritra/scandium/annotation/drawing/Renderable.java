/*
 * Anything that can draw itself onto a Canvas.
 */
package com.belritra.scandium.annotation.drawing;

import android.graphics.Canvas;

public interface Renderable {

    void draw(Canvas canvas);

}
