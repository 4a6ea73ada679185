/*
 * An ArrayList of Stroke used as the ordered stroke history.
 */
package com.belritra.scandium.annotation.drawing;

import java.util.ArrayList;

public class StrokeList extends ArrayList<Stroke> {
}
