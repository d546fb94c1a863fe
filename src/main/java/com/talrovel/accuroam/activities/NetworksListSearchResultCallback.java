/*
 * Address callback for a plain list search. Start and address progress are ignored. When the list
 * arrives, it removes dialog 916, shows the results unsorted and shows a toast when none of them
 * are Accuroam results. Unlike the geocode callback, it shows the list even after a failed
 * geocode.
 */
package com.talrovel.accuroam.activities;

import android.location.Address;
import android.widget.Toast;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.HotSpotFilter;

import java.util.List;

final class NetworksListSearchResultCallback extends AddressCallback
	{
	final NetworksListActivity activity;
	boolean cancelled = false;

	NetworksListSearchResultCallback(final NetworksListActivity activity)
		{
		this.activity = activity;
		}

	@Override
    public final void onStart()
		{
		}

	@Override
    public final void onAddressListReady(final List list)
		{
		activity.removeDialog(916);
		activity.viewHelper.setNetworks(list);
		if (!HotSpotFilter.containsAccuroamResults(list))
			{
			Toast.makeText(activity,R.string.no_accuroam_results_found,Toast.LENGTH_SHORT).show();
			}
		}
	
	@Override
    public final void onAddressesFound(final Address[] result)
		{
		}
	}
