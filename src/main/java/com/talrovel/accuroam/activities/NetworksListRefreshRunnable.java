/*
 * Runnable that calls `refresh(false)` on the list activity's hotspot locator each time it runs.
 */
package com.talrovel.accuroam.activities;

final class NetworksListRefreshRunnable implements Runnable
	{
	final NetworksListActivity activity;

	NetworksListRefreshRunnable(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void run()
		{
		activity.hotspotLocator.refresh(false);
		}
	}
