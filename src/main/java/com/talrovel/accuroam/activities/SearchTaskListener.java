/*
 * Feeds the online search into CombinedHotSpotSearchTask. onListReady stores the hotspot list and
 * onAddressListReady only marks the online side done, so the list has to be delivered first. Start
 * and address events are ignored.
 */
package com.talrovel.accuroam.activities;

import android.location.Address;

import java.util.List;

final class SearchTaskListener extends AddressCallback
{

    @Override
    public final void onAddressListReady(List list)
    {
        search.onlineDone = true;
    }

    @Override
    public final void onAddressesFound(Address addresses[])
    {
    }

    @Override
    public final void onListReady(List list)
    {
        search.onlineResults = list;
    }

    @Override
    public final void onStart()
    {
    }

    SearchTaskListener(CombinedHotSpotSearchTask searchTask)
    {
        super();
        search = searchTask;
    }

    final CombinedHotSpotSearchTask search;
}
