package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.widget.Spinner;

final class HotspotSearchController extends CountryCityLocator {
    private final StatusActivity activity;

    @Override
    public void postSelection(String s, String s1) {
        // Each selection replaces the previous search parameters.
        setSearchParams(new HotSpotOfflineSearchTaskParams(s, s1));
    }

    HotspotSearchController(StatusActivity statusActivity, Activity activity, CountryListCallback countrylistcallback,
            Spinner spinner, Spinner spinner1) {
        super(activity, countrylistcallback, spinner, spinner1, true);
        this.activity = statusActivity;
    }
}
