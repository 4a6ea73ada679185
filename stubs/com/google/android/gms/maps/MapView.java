// Stand-in for Google Maps' MapView (com.google.android.gms.maps), which no registry serves: a
// plain grey area that holds one GoogleMap stand-in; it loads and draws no map tiles. A tap or a
// long press reaches the map's click listeners at the point under the finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final String TAG = "MapView";

    private final GoogleMap map = new GoogleMap();

    private final GestureDetector gestures;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f, false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.tap(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f, true);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    /**
     * The callback runs on the main thread, after this call returns.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
