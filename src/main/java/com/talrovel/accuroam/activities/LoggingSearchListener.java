package com.talrovel.accuroam.activities;

import android.util.Log;

import java.util.List;

/**
 * Fallback used when no callback is given; it only writes the finished list to the debug log.
 */
final class LoggingSearchListener extends AddressCallback
{

    LoggingSearchListener(HotSpotSearchTask2 hotspotsearchtask2)
    {
        super();
        search = hotspotsearchtask2;
    }

    @Override
    public final void onAddressListReady(List list)
    {
        Log.d(HotSpotSearchTask2.TAG, (new StringBuilder("#onSearchResult: ")).append(list).toString());
    }

    final HotSpotSearchTask2 search;
}
