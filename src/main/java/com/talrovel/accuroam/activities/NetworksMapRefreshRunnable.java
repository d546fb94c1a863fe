/*
 * Runnable that calls `refresh(false)` on the map activity's location spinner controller each time
 * it runs.
 */
package com.talrovel.accuroam.activities;

/**
 * Runnable refreshing the map overlay helper.
 */
final class NetworksMapRefreshRunnable implements Runnable
	{
	final NetworksMapActivity activity;

	NetworksMapRefreshRunnable(final NetworksMapActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void run()
		{
		activity.locationSpinnerController.refresh(false);
		}
	}
