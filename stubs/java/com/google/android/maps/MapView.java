/*
 * Plain stand-in for the Google Maps v1 add-on, which no registry serves: no tiles; the view keeps
 * a centre and zoom, works out its spans from them and its size, draws overlay markers and hands
 * taps to the overlays. Only the members the app calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    static final int MAX_ZOOM = 21;

    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * This does nothing in this stub, whereas the Maps add-on shows its built-in zoom controls
     * when passed true.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** Longitude shown across the view's width, in micro-degrees; 0 before the view has a size. */
    public int getLongitudeSpan() {
        return (int) Math.min(360e6, 360e6 * getWidth() / (256 * Math.pow(2, zoom)));
    }

    /** Latitude shown across the view's height, in micro-degrees; 0 before the view has a size. */
    public int getLatitudeSpan() {
        return (int) Math.min(180e6, 360e6 * getHeight() / (256 * Math.pow(2, zoom)));
    }

    void moveTo(GeoPoint point, int newZoom) {
        center = point;
        zoom = Math.max(1, Math.min(MAX_ZOOM, newZoom));
        requestLayout();
        invalidate();
        computeScroll();
    }

    Point toPixels(GeoPoint p) {
        double lonSpan = Math.max(1, getLongitudeSpan());
        double latSpan = Math.max(1, getLatitudeSpan());
        return new Point(
                (int) (getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * getWidth() / lonSpan),
                (int) (getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * getHeight() / latSpan));
    }

    GeoPoint fromPixels(float x, float y) {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        return new GeoPoint(
                (int) (center.getLatitudeE6() - (y - h / 2) * (double) getLatitudeSpan() / h),
                (int) (center.getLongitudeE6() + (x - w / 2) * (double) getLongitudeSpan() / w));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    /** Places each child with its point at the child's bottom centre. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child with these params is placed bottom-centred on its point. alignment and
            // mode are never read here, unlike in the add-on, which honours both.
            if (child.getLayoutParams() instanceof LayoutParams) {
                Point p = toPixels(((LayoutParams) child.getLayoutParams()).point);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each overlay is drawn once, with shadow false; the add-on first makes a shadow pass with
        // true.
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    /** A drag pans the map; a tap goes to the overlays, topmost first. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            dragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            GeoPoint from = fromPixels(lastX, lastY);
            GeoPoint to = fromPixels(ev.getX(), ev.getY());
            moveTo(new GeoPoint(center.getLatitudeE6() + from.getLatitudeE6() - to.getLatitudeE6(),
                    center.getLongitudeE6() + from.getLongitudeE6() - to.getLongitudeE6()), zoom);
            dragged = true;
            break;
        case MotionEvent.ACTION_UP:
            if (!dragged) {
                GeoPoint tapped = fromPixels(ev.getX(), ev.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(tapped, this)) {
                        break;
                    }
                }
            }
            break;
        default:
            break;
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = 81;
        public static final int MODE_MAP = 0;

        public int mode = MODE_MAP;
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
