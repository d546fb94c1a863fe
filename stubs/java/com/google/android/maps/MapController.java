/*
 * Plain stand-in for the Google Maps v1 add-on, which no registry serves: no tiles; the view keeps
 * a centre and zoom, works out its spans from them and its size, draws overlay markers and hands
 * taps to the overlays. Only the members the app calls.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    public int setZoom(int zoom) {
        mapView.moveTo(mapView.getMapCenter(), zoom);
        return mapView.getZoomLevel();
    }

    /** Zooms in one level, keeping the geographic point under (x, y) where it is. */
    public boolean zoomInFixing(int x, int y) {
        if (mapView.getZoomLevel() >= MapView.MAX_ZOOM) {
            return false;
        }
        GeoPoint fixed = mapView.fromPixels(x, y);
        GeoPoint center = mapView.getMapCenter();
        mapView.moveTo(new GeoPoint((center.getLatitudeE6() + fixed.getLatitudeE6()) / 2,
                (center.getLongitudeE6() + fixed.getLongitudeE6()) / 2), mapView.getZoomLevel() + 1);
        return true;
    }
}
