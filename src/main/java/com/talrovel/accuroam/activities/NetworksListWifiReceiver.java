/*
 * Calls `refresh(false)` on the list activity's hotspot locator for every intent delivered,
 * without reading the intent.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver which reloads the hotspot list.
 */
final class NetworksListWifiReceiver extends BroadcastReceiver
	{
	final NetworksListActivity activity;

	NetworksListWifiReceiver(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onReceive(final Context context, final Intent intent)
		{
		// Skips the refresh while the activity has no locator yet.
		if (activity.hotspotLocator!=null)
			{
			activity.hotspotLocator.refresh(false);
			}
		}
	}
