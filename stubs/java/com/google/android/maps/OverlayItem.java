/*
 * Plain stand-in for the Google Maps v1 add-on, which no registry serves: no tiles; the view keeps
 * a centre and zoom, works out its spans from them and its size, draws overlay markers and hands
 * taps to the overlays. Only the members the app calls.
 */
package com.google.android.maps;

public class OverlayItem {

    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
