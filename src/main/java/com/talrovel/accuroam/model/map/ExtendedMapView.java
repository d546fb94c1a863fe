/*
 * Extends the map view to report when the map has settled after a pan or zoom, and to zoom in on a
 * quick double tap. computeScroll compares the current center and zoom with the last saved values
 * and restarts a timer whenever they differ. The MapChangeTask that the timer runs saves the new
 * baseline and calls the registered listeners. Touch events set touchActive, which marks changes
 * made while a finger is down as user gestures.
 */
package com.talrovel.accuroam.model.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrovel.accuroam.AppPreferences;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ExtendedMapView extends MapView {
	
	static final String TAG = AppPreferences.getTag(ExtendedMapView.class);
	
	/**
	 * The baseline that changes are measured against; MapChangeTask updates it after each settle.
	 */
	GeoPoint lastCenter;
	int lastZoom;
	boolean mapChanged;
	MoveCause lastMoveCause;
	MoveCause moveCause;
	/**
	 * Two downs closer than this count as a double tap. For example, downs at 1000 and 1200 ms are
	 * 200 apart, so the map zooms in at the second tap's point.
	 */
	private final long doubleTapWindowMs = 250;
	private boolean touchActive;
	private long lastTapTime;
	private Timer moveTimer;
	private long settleDelayMs;
	List listeners;
	
	private void saveMapState(){
		this.lastCenter = getMapCenter();
		this.lastZoom = getZoomLevel();
	}
	
	public ExtendedMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchActive = false;
		this.lastTapTime = -1;
		this.settleDelayMs = 250;
		this.moveTimer = new Timer();
		this.mapChanged = false;
		this.lastMoveCause = MoveCause.PROGRAMATICALLY;
		this.moveCause = MoveCause.PROGRAMATICALLY;
		this.listeners = new ArrayList();
		saveMapState();
	}

	public ExtendedMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.touchActive = false;
		this.lastTapTime = -1;
		this.settleDelayMs = 250;
		this.moveTimer = new Timer();
		this.mapChanged = false;
		this.lastMoveCause = MoveCause.PROGRAMATICALLY;
		this.moveCause = MoveCause.PROGRAMATICALLY;
		this.listeners = new ArrayList();
		saveMapState();
	}
	
	private boolean mapCenterChanged(){
		return !getMapCenter().equals(this.lastCenter);
	}
	
	private boolean zoomChanged(){
		return getZoomLevel() != this.lastZoom;
	}
	
	public final MoveCause getLastMoveCause() {
		return this.lastMoveCause;
	}
	
	public final void addListener(MapChangeListener listener) {
		listeners.add(listener);
	}
	
	public final boolean isMapChanged() {
		return this.mapChanged;
	}
	
	public final MoveCause getMoveCause() {
		return this.moveCause;
	}

	@Override
	public void computeScroll() {
        super.computeScroll();
       	// Called as part of drawing, so during a pan or zoom animation it sees each intermediate
       	// step.
       	if (mapCenterChanged() || zoomChanged()) {
       		this.mapChanged = true;
       	}
        if (this.touchActive && (mapCenterChanged() || zoomChanged()))
        { 
        	this.moveCause =  MoveCause.BY_USER_GESTURE;
        }
        // Restart the settle timer; listeners are notified once the map stops moving
        if ((!this.touchActive && mapCenterChanged()) || zoomChanged())
        {
        	// A cancelled Timer cannot take new tasks, so a fresh one is made. A zoom change
        	// restarts it even while touching, but a pan restarts it only after the finger lifts.
        	this.moveTimer.cancel();
        	this.moveTimer = new Timer();
        	this.moveTimer.schedule(new MapChangeTask(this), this.settleDelayMs);
        }
    }
	
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			long now = System.currentTimeMillis();
			if (now - this.lastTapTime < this.doubleTapWindowMs) {
				this.getController().zoomInFixing((int)ev.getX(),(int)ev.getY());
				// Clearing the time makes a third quick tap start a new pair instead of zooming
				// again.
				this.lastTapTime = -1;
			}else {
				this.lastTapTime = now;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}



	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Every action other than ACTION_UP or ACTION_CANCEL, including MOVE, marks the touch as
		// still active.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			this.touchActive = false;
		}else {
			this.touchActive = true;
		}
		return super.onTouchEvent(ev);
	}

	// The timer's thread would outlive the view; computeScroll makes a new timer if it comes back.
	@Override
	protected void onDetachedFromWindow() {
		this.moveTimer.cancel();
		super.onDetachedFromWindow();
	}
	
}
