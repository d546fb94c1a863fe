/*
 * Location listener for the networks map that saves each new fix in the preferences as a parameter
 * string; the provider and status callbacks do nothing.
 */
package com.talrovel.accuroam.activities;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.GeoLocation;

final class NetworksMapLocationListener implements LocationListener
	{
	final NetworksMapActivity activity;

	NetworksMapLocationListener(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onLocationChanged(final Location location)
		{
		/**
		 * Store location in preferences.
		 */
		Log.i(NetworksMapActivity.TAG,"Storing location: "+location+".");
		// Each fix overwrites the value stored before it. The list listener writes the same
		// `lastKnownLocation` key, so whichever listener received the latest fix wins.
		AppPreferences.setString(activity,"lastKnownLocation",new GeoLocation(location).toParamString());
		}

	@Override
    public final void onProviderDisabled(final String provider)
		{
		}

	@Override
    public final void onProviderEnabled(final String provider)
		{
		}

	@Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras)
		{
		}
	}
