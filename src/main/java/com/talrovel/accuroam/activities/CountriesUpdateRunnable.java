/*
 * Runs on the locator's handler thread and swaps a freshly loaded country list into the shared
 * static list. It also resets the city list to its placeholder alone.
 */
package com.talrovel.accuroam.activities;

import android.util.Log;

import com.talrovel.accuroam.R;

import java.util.List;

final class CountriesUpdateRunnable implements Runnable {

    final List countries;
    final CountriesUpdateThread thread;


    CountriesUpdateRunnable(final CountriesUpdateThread thread, final List countries) {
        this.thread = thread;
        this.countries = countries;
    }

    @Override
    public final void run() {
        CountryCityLocator.countryItems.clear();
        CountryCityLocator.countryItems.addAll(this.countries);
        CountryCityLocator.cityItems.clear();
        CountryCityLocator.cityItems.add(((CountryCityLocator) this.thread.controller).activity.getString(R.string.select_city));
        // Both indices go back to 0 because the old values referred to entries of the previous
        // lists. refreshSpinners then redraws the spinners and selects the placeholders.
        CountryCityLocator.selectedCountryIndex = 0;
        CountryCityLocator.selectedCityIndex = 0;
        this.thread.controller.refreshSpinners();
        Log.i(CountryCityLocator.logTag, "Update was finished");
    }
}
