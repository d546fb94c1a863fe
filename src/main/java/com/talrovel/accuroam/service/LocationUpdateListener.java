/*
 * Receives location updates for LocationService: each new fix is saved as a parameter string under
 * the lastKnownLocation preference, then announced with a LOCATION_CHANGED_ACTION broadcast.
 * Provider enable, disable and status changes are only logged and change no state.
 */
package com.talrovel.accuroam.service;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.GeoLocation;

final class LocationUpdateListener implements LocationListener {
    final LocationService service;

    LocationUpdateListener(LocationService locationService) {
        service = locationService;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Log.i(LocationService.LOG_TAG, "Storing location: " + location + ".");
        // The preference is written before the broadcast is sent, so the stored value is already
        // set when the broadcast goes out.
        AppPreferences.setString(service, "lastKnownLocation", new GeoLocation(location).toParamString());
        service.sendBroadcast(new Intent(LocationService.LOCATION_CHANGED_ACTION));
    }

    @Override
    public final void onProviderDisabled(String provider){
        Log.i(LocationService.LOG_TAG, "Provider: " + provider + " disabled.");
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
        Log.i(LocationService.LOG_TAG, "Provider: " + provider + " enabled.");
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
        Log.i(LocationService.LOG_TAG, "Provider: " + provider + " status has changed to " + status + ".");
    }
}
