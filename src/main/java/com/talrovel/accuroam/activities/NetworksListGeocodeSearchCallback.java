/*
 * Address callback for a geocoded list search. `onStart` clears the cancel flag and the locator
 * selection. A null address array from the task marks the run cancelled and shows a toast. When
 * the list arrives, dialogs 916 and 832 are always removed. The results are shown sorted by the
 * search type only when the run was not cancelled.
 */
package com.talrovel.accuroam.activities;

import android.location.Address;
import android.widget.Toast;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.HotSpotFilter;

import java.util.List;

final class NetworksListGeocodeSearchCallback extends AddressCallback
	{
	final NetworksListActivity activity;
	final HotSpotSearchTaskParams params;
	boolean cancelled = false;

	NetworksListGeocodeSearchCallback(final NetworksListActivity activity,
	final HotSpotSearchTaskParams params)
		{
		this.activity = activity;
		this.params = params;
		}

	@Override
    public final void onStart()
		{
		cancelled = false;
		activity.hotspotLocator.resetSelection();
		}

	@Override
    public final void onAddressListReady(final List list)
		{
		activity.removeDialog(916);
		activity.removeDialog(832);
		// A failed geocode earlier in the same run leaves the old list on screen while still
		// closing the dialogs.
		if (!cancelled)
			{
			activity.viewHelper.setNetworksSorted(list,params.getSearchType());
			if (!HotSpotFilter.containsAccuroamResults(list))
				{
				Toast.makeText(activity,R.string.no_accuroam_results_found,Toast.LENGTH_SHORT).show();
				}
			}
		}

	@Override
    public final void onAddressesFound(final Address[] result)
		{
		// A non-null address array is ignored here; only failure is acted on.
		if (result==null)
			{
			Toast.makeText(activity,R.string.search_geocoding_failed,Toast.LENGTH_SHORT).show();
			cancelled = true;
			}
		}
	}
