/*
 * Plain stand-in for the Google Maps v1 add-on, which no registry serves: no tiles; the view keeps
 * a centre and zoom, works out its spans from them and its size, draws overlay markers and hands
 * taps to the overlays. Only the members the app calls.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so that the bottom centre of the marker lies on the item's point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again through size() and createItem(int). */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected void setLastFocusedIndex(int i) {
        lastFocusedIndex = i;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        for (Item item : items) {
            Point p = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** Hands the tap to the last drawn item whose marker covers the tapped point. */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.toPixels(point);
        Rect bounds = defaultMarker.getBounds();
        for (int i = items.size() - 1; i >= 0; i--) {
            Point p = mapView.toPixels(items.get(i).getPoint());
            if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
                lastFocusedIndex = i;
                return onTap(i);
            }
        }
        return false;
    }
}
