// Stand-in for Google Maps v1 (com.google.android.maps.Overlay): something drawn over a MapView,
// once with shadow true and once with shadow false on every frame.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Draws and returns whether the overlay wants another frame at once (never, by default). */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }
}
