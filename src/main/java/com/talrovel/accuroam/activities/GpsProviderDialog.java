/*
 * Yes/no dialog over the networks map that asks the user to turn on GPS: accepting opens the
 * system location-source settings screen, and cancelling stores `gpsProviderSkipped` as true in
 * the app preferences.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.content.Intent;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class GpsProviderDialog extends YesNoDialog
	{
	final NetworksMapActivity activity;
	
	GpsProviderDialog(final NetworksMapActivity activity, final Context context)
		{
		super(context,R.string.dialog_enable_gps_provider_title,R.string.dialog_enable_gps_provider,false);
		this.activity = activity;
		}

	@Override
	public final void onCancelled()
		{
		// Only cancelling writes this flag; accepting leaves the preference as it was.
		AppPreferences.setBoolean(activity,"gpsProviderSkipped",true);
		}
	
	@Override
	public final void onAccepted()
		{
		activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
