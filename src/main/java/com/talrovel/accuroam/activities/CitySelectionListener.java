/*
 * Reacts to picks in the city spinner. Once a real city is chosen and the locator is enabled, it
 * passes the selected country and city to the locator, which posts them to start an offline
 * search.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.AdapterView;

final class CitySelectionListener implements AdapterView.OnItemSelectedListener {

    final CountryCityLocator controller;


    CitySelectionListener(final CountryCityLocator controller) {
        this.controller = controller;
    }


    /**
     * Position 0 is the select-city placeholder, so it never starts a search. Its index is still
     * stored, so hasSelection() then reports false.
     */
    @Override
    public final void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id) {
        if (position > 0) {
            String country = (String) this.controller.countrySpinner.getSelectedItem();
            String city = (String) this.controller.citySpinner.getSelectedItem();
            if (this.controller.isEnabled()) {
                this.controller.postSelection(country, city);
            }
        }
        CountryCityLocator.selectedCityIndex = position;
    }
    

    @Override
    public final void onNothingSelected(final AdapterView adapterView) {
    }
}
