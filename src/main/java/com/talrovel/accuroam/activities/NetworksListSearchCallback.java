/*
 * Country-list callback for the networks list. On start it empties the address field, sets its
 * hint to the locator's "city, country" and drops the activity's `searchParams`. On a result it
 * removes dialog 37268 and shows the list unsorted.
 */
package com.talrovel.accuroam.activities;

import java.util.List;

final class NetworksListSearchCallback extends CountryListCallback
	{
	final NetworksListActivity activity;

	NetworksListSearchCallback(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onStart()
		{
		activity.addressField.setText("");
		activity.addressField.setHint(activity.hotspotLocator.getSearchParams().getCity()+", "+activity.hotspotLocator.getSearchParams().getCountry());
		// After this, the favorite click listener passes null search params to the map.
		activity.searchParams = null;
		}

	@Override
    public final void onResult(final List result)
		{
		activity.removeDialog(37268);
		activity.viewHelper.setNetworks(result);
		}
	}
