/*
 * Fallback listener that `HotSpotSearchTask` uses when given none; it only logs the filtered list
 * at debug level.
 */
package com.talrovel.accuroam.activities;

import android.util.Log;

import java.util.List;

final class SearchResultLogger extends AddressCallback
	{
	private final HotSpotSearchTask owner;

	SearchResultLogger(HotSpotSearchTask owner)
		{
		this.owner = owner;
		}

	@Override
    public final void onAddressListReady(final List list)
		{
		Log.d(HotSpotSearchTask.logTag,"#onSearchResult: "+list);
		}
	}
