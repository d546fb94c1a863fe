/*
 * Click listener that runs the list activity's search for the current location.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class NetworksListSearchClickListener implements View.OnClickListener
	{
	final NetworksListActivity activity;

	NetworksListSearchClickListener(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onClick(final View v)
		{
		activity.searchCurrentLocation();
		}
	}
