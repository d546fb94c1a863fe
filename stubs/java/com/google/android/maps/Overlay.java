/*
 * Plain stand-in for the Google Maps v1 add-on, which no registry serves: no tiles; the view keeps
 * a centre and zoom, works out its spans from them and its size, draws overlay markers and hands
 * taps to the overlays. Only the members the app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Called with the tapped point; true when the overlay handled the tap. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
