/*
 * Runs on the map view's timer thread after the settle delay. If the center or zoom differs from
 * the saved baseline, it logs the change and notifies the map's listeners on that thread.
 */
package com.talrovel.accuroam.model.map;

import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.List;
import java.util.TimerTask;

final class MapChangeTask extends TimerTask {
	
	final ExtendedMapView mapView;

	MapChangeTask(ExtendedMapView mapView) {
		super();
		this.mapView = mapView;
	}
	@Override
	public final void run() {
		int zoom = this.mapView.getZoomLevel();
		GeoPoint center = this.mapView.getMapCenter();
		if (!(zoom == this.mapView.lastZoom && this.mapView.lastCenter.equals(center))){
			StringBuilder sb = new StringBuilder();
			if (zoom != this.mapView.lastZoom) {
				// For example, a zoom from 10 to 12 logs "Zoom changed from 10 to 12".
				sb.append("Zoom changed from ");
				sb.append(this.mapView.lastZoom);
				sb.append(" to ");
				sb.append(zoom);
				Log.d(ExtendedMapView.TAG,sb.toString());
			}
			if (!this.mapView.lastCenter.equals(center)) {
				Log.d(ExtendedMapView.TAG,"Map panned.");
			}
			if (this.mapView.moveCause == MoveCause.BY_USER_GESTURE) {
				Log.d(ExtendedMapView.TAG,"Map changed by user.");
			}else {
				Log.d(ExtendedMapView.TAG,"Map changed programatically.");
			}
			// The cause is copied for getLastMoveCause before the listeners run, so they can read
			// it.
			this.mapView.lastMoveCause = this.mapView.moveCause;
			this.mapView.mapChanged = false;
			for (MapChangeListener listener:(List<MapChangeListener>)this.mapView.listeners) {
				listener.onMapChanged();
			}
		}
		// This runs even when nothing changed, so each settle treats the next move as programmatic
		// and measures it from a fresh baseline.
		this.mapView.moveCause = MoveCause.PROGRAMATICALLY;
		this.mapView.lastCenter = this.mapView.getMapCenter();
		this.mapView.lastZoom = this.mapView.getZoomLevel();
	}

}
