/*
 * The fallback AddressCallback for CombinedHotSpotSearchTask when no callback is given. It only
 * logs the final hotspot list at debug level.
 */
package com.talrovel.accuroam.activities;

import android.util.Log;

import java.util.List;

final class LoggingSearchListener extends AddressCallback
{

    LoggingSearchListener(CombinedHotSpotSearchTask searchTask)
    {
        super();
        search = searchTask;
    }

    @Override
    public final void onAddressListReady(List list)
    {
        Log.d(CombinedHotSpotSearchTask.TAG, "#onSearchResult: " + list);
    }

    final CombinedHotSpotSearchTask search;
}
