/*
 * Feeds the offline search into CombinedHotSpotSearchTask. onListChanged stores the latest list,
 * and onResult only raises the done flag, so the list must arrive before onResult for the merge to
 * see it.
 */
package com.talrovel.accuroam.activities;

import java.util.List;

final class OfflineSearchListener extends CountryListCallback
{

    @Override
    public final void onListChanged(List list)
    {
        search.offlineResults = list;
    }

    @Override
    public final void onResult(List list)
    {
        search.offlineDone = true;
    }

    OfflineSearchListener(CombinedHotSpotSearchTask searchTask)
    {
        super();
        search = searchTask;
    }

    final CombinedHotSpotSearchTask search;
}
