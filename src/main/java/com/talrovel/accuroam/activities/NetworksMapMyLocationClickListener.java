package com.talrovel.accuroam.activities;

import android.view.View;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.LocationUtils;

/**
 * Move map to the stored location.
 */
final class NetworksMapMyLocationClickListener implements View.OnClickListener
	{
	/**
	 * Parent activity.
	 */
	final NetworksMapActivity activity;

	/**
	 * Instantiates a new networks map my location click listener.
	 *
	 * @param activity parent activity
	 */
	NetworksMapMyLocationClickListener(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onClick(final View v)
		{
		// The field ends empty, showing the current-location hint, and the overlay is reset.
		activity.addressField.setText(null);
		NetworksMapActivity.requestShowLocation(activity, LocationUtils.getStoredLocation(activity));
		activity.addressField.setText("");
		activity.locationSpinnerController.resetSelection();
		activity.addressField.setHint(R.string.current_location_hint);
        }
	}
