/*
 * A country-and-city locator for StatusActivity that turns each selection into stored offline
 * search parameters, which SearchClickListener later reads through getSearchParams to open the
 * network list.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.widget.Spinner;

final class HotspotSearchController extends CountryCityLocator {
    private final StatusActivity activity;

    @Override
    public void postSelection(String country, String city) {
        // Every selection replaces the previous parameters.
        setSearchParams(new HotSpotOfflineSearchTaskParams(country, city));
    }

    HotspotSearchController(StatusActivity statusActivity, Activity activity, CountryListCallback countryListCallback,
            Spinner countrySpinner, Spinner citySpinner) {
        super(activity, countryListCallback, countrySpinner, citySpinner, true);
        this.activity = statusActivity;
    }
}
