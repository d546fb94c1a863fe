package com.talrovel.accuroam.activities;

import android.view.View;

import com.talrovel.accuroam.util.NavigationUtils;

/**
 * Go to networks list.
 */
final class NetworksMapDirectionsClickListener implements View.OnClickListener
	{
	/**
	 * Parent activity.
	 */
	final NetworksMapActivity activity;

	/**
	 * Instantiates a new networks map directions click listener.
	 *
	 * @param activity parent activity
	 */
	NetworksMapDirectionsClickListener(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onClick(final View v)
		{
		// Does nothing until a move search sets searchParams; NetworksMapResultsCallback.onStart
		// clears it.
		if (activity.searchParams!=null)
			{
			NavigationUtils.openNetworksList(activity,activity.searchParams,activity.locationSpinnerController.getSearchParams());
			}
		}
	}
