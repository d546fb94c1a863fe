/*
 * Click listener that opens the map, passing the list activity's `searchParams`, which
 * `NetworksListSearchCallback` may have set to null, and the locator's search parameters.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

import com.talrovel.accuroam.util.NavigationUtils;

final class NetworksListFavoriteClickListener implements View.OnClickListener
	{
	final NetworksListActivity activity;

	NetworksListFavoriteClickListener(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onClick(final View v)
		{
		NavigationUtils.openMap(activity,activity.searchParams,activity.hotspotLocator.getSearchParams());
		}
	}
