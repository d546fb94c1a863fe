/*
 * Search callback that writes each result list it receives to the debug log under
 * OfflineHotSpotSearchTask's tag; the owner passed in is only stored.
 */
package com.talrovel.accuroam.activities;

import android.util.Log;

import java.util.List;

final class HotspotSearchResultLogger extends CountryListCallback {

    final OfflineHotSpotSearchTask owner;

    HotspotSearchResultLogger(OfflineHotSpotSearchTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(List result) {
        Log.d(OfflineHotSpotSearchTask.TAG, "#onSearchResult: " + result);
    }
}
