/*
 * Keeps a network-provider location listener registered for as long as the service exists.
 * onCreate registers a LocationUpdateListener with the minimum time and distance taken from
 * resources, and onDestroy unregisters it. The service is started, not bound, and asks to be
 * restarted after being killed.
 */
package com.talrovel.accuroam.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;

/**
 * Service that listens for network location updates.
 */
public class LocationService extends Service {

	static final String LOG_TAG = AppPreferences.getTag(LocationService.class);
	/**
	 * Action name built from the fully qualified class name plus a fixed suffix.
	 */
	public final static String LOCATION_CHANGED_ACTION = LocationService.class.getName()+".ACCUROAM_LOCATION_CHANGED_ACTION";
	
	private LocationManager locationManager;
	private LocationListener locationListener;

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}
	
	/**
	 * Service started - request network location updates.
	 */
	@Override
	public void onCreate() {
		Log.i(LOG_TAG, LocationService.class.getSimpleName()+" created.");
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationUpdateListener(this);

		// Updates arrive no more often than the configured minimum time and only after the
		// configured minimum distance has been moved.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				getResources().getInteger(R.integer.config_location_updates_min_time_millis),
				getResources().getInteger(R.integer.config_location_updates_min_distance_meters), locationListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The guard and the nulling let onDestroy run safely even if registration never happened,
		// and stop the listener from being removed twice.
		if(locationManager!=null&&locationListener!=null)
		{
			locationManager.removeUpdates(locationListener);
			locationManager = null;
			locationListener = null;
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   // START_STICKY asks the system to recreate the service after it is killed, and onCreate
	   // then registers the listener again.
	   return START_STICKY;
	}
}
