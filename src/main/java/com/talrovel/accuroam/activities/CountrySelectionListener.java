/*
 * Rebuilds the city list whenever a different country is picked. It reads that country's cities
 * from the hotspot database, puts the placeholder in front, and resets the city selection to 0.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;

import java.util.ArrayList;
import java.util.List;

final class CountrySelectionListener implements AdapterView.OnItemSelectedListener {

    final CountryCityLocator controller;
    final Activity activity;


    CountrySelectionListener(final CountryCityLocator controller, final Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }


    @Override
    public final void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        // When the index equals the stored one, the city list and city index are kept. This covers
        // refreshSpinners setting the stored index again.
        if (CountryCityLocator.selectedCountryIndex != position) {
            List list = new ArrayList();
            list.add(this.activity.getString(R.string.select_city));
            // Position 0 is the placeholder, so the city list keeps only its own placeholder.
            if (position > 0) {
                list.addAll(new HotSpotDao(this.activity).findCitiesInCountry((String) adapterView.getSelectedItem()));
            }
            // The shared list is changed in place because the city adapter holds this same list.
            // The adapter is then notified and the spinner is set back to 0.
            CountryCityLocator.cityItems.clear();
            CountryCityLocator.cityItems.addAll(list);
            this.controller.cityAdapter.notifyDataSetChanged();
            this.controller.citySpinner.setSelection(0);
            CountryCityLocator.selectedCountryIndex = position;
            CountryCityLocator.selectedCityIndex = 0;
        }
    }
    

    @Override
    public final void onNothingSelected(final AdapterView adapterView) {
    }
}
