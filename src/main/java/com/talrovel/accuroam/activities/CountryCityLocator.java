/*
 * Binds a country spinner and a city spinner to two static item lists and two static selected
 * indices, so every instance shares one selection. Picking a country reloads the city list from
 * the hotspot database. A real city pick, or sendSearchParams, sends a country and city pair
 * through an UpdateHandler, which stores the search parameters and starts an offline hotspot
 * search. Country lists are reloaded on a background thread and applied through handler;
 * refreshSpinners then pushes the stored indices back into the spinners.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Spinner;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.fastscrollspinner.FastScrollSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountryCityLocator {

    /**
     * When false, city picks are still recorded but start no search. enable() sets it back to
     * true.
     */
    private boolean enabled = true;
    /**
     * Shared by every instance and by the listeners. Each shown writer puts the placeholder string
     * at index 0.
     */
    static final List countryItems = new ArrayList();
    static final List cityItems = new ArrayList();
    public static final String logTag = AppPreferences.getTag(CountryCityLocator.class);
    final Activity activity;
    final Spinner countrySpinner;
    final Spinner citySpinner;
    private final FastScrollSpinnerAdapter countryAdapter;
    final FastScrollSpinnerAdapter cityAdapter;
    HotSpotOfflineSearchTaskParams searchParams;
    /**
     * Static, so a new locator built on the same lists reselects the earlier picks. The value 0
     * means nothing is chosen.
     */
    static int selectedCountryIndex = 0;
    static int selectedCityIndex = 0;
    private Handler updateHandler;
    /**
     * Created on the thread that runs the constructor. CountriesUpdateRunnable is posted to it, so
     * the country list is applied on that thread.
     */
    Handler handler = new Handler();


    public CountryCityLocator(final Activity activity, final CountryListCallback callback, final Spinner countrySpinner, final Spinner citySpinner, final boolean enabled) {
        this.enabled = enabled;
        this.activity = activity;
        this.countrySpinner = countrySpinner;
        this.citySpinner = citySpinner;
        // Placeholders are added only when a list is empty, so a later instance keeps the items
        // loaded by an earlier one.
        if (CountryCityLocator.countryItems.size() == 0) {
            CountryCityLocator.countryItems.add(activity.getString(R.string.select_country));
        }
        if (CountryCityLocator.cityItems.size() == 0) {
            CountryCityLocator.cityItems.add(activity.getString(R.string.select_city));
        }
        this.countryAdapter = new CountryAdapter(activity, CountryCityLocator.countryItems);
        this.countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.countrySpinner.setAdapter(this.countryAdapter);
        this.countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this, activity));
        this.cityAdapter = new CityAdapter(activity, CountryCityLocator.cityItems);
        this.cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.citySpinner.setAdapter(this.cityAdapter);
        this.citySpinner.setOnItemSelectedListener(new CitySelectionListener(this));
        this.updateHandler = new UpdateHandler(this, activity, callback);
        // Applies the stored static indices to the new spinners, for example country 3 and city 2
        // left from an earlier instance.
        this.refreshSpinners();
    }


    /**
     * True only when both a country and a city other than the placeholders at index 0 are chosen.
     */
    public static boolean hasSelection() {
        return CountryCityLocator.selectedCityIndex != 0
            && CountryCityLocator.selectedCountryIndex != 0;
    }


    /**
     * Moving the country spinner to 0 lets CountrySelectionListener, if the index changed, reset
     * the city list and both indices.
     */
    public final void resetSelection() {
        this.countrySpinner.setSelection(0);
        this.searchParams = null;
    }


    public final void setSearchParams(final HotSpotOfflineSearchTaskParams searchParams) {
        this.searchParams = searchParams;
    }


    /**
     * The pair is sent as a String array in message.obj. UpdateHandler reads element 0 as the
     * country and element 1 as the city.
     */
    public void postSelection(final String country, final String city) {
        Message message = new Message();
        message.obj = new String[]{country, city};
        this.updateHandler.sendMessage(message);
    }


    /**
     * The reload runs only when forced or when the stored performCountriesUpdate flag is set. The
     * thread clears that flag when it starts.
     */
    public final void updateCountries(final boolean force) {
        if (force || AppPreferences.getBoolean(this.activity, "performCountriesUpdate")) {
            new CountriesUpdateThread(this).start();
        }
    }


    /**
     * Reloads the countries when forced or flagged, and shows the stored selection again.
     */
    public final void refresh(final boolean force) {
        updateCountries(force);
        refreshSpinners();
    }


    public final void resetIndices() {
        CountryCityLocator.selectedCountryIndex = 0;
        CountryCityLocator.selectedCityIndex = 0;
        this.refreshSpinners();
    }


    /**
     * Compares each adapter item with equals and stops at the first match. A name that is not
     * found leaves that spinner and its index unchanged. Both arguments must be non-null, since
     * equals is called on them.
     */
    public final void restoreSelection(final String country, final String city) {
        int i;
        for (i = 0; i < this.countrySpinner.getAdapter().getCount(); i++) {
            if (country.equals(this.countrySpinner.getAdapter().getItem(i))) {
                this.countrySpinner.setSelection(i, false);
                CountryCityLocator.selectedCountryIndex = i;
                break;
            }
        }
        for (i = 0; i < this.citySpinner.getAdapter().getCount(); i++) {
            if (city.equals(this.citySpinner.getAdapter().getItem(i))) {
                this.citySpinner.setSelection(i, false);
                CountryCityLocator.selectedCityIndex = i;
                break;
            }
        }
    }


    public final String getSelectedCity() {
        return (String) this.citySpinner.getSelectedItem();
    }


    public final String getSelectedCountry() {
        return (String) this.countrySpinner.getSelectedItem();
    }


    public final HotSpotOfflineSearchTaskParams getSearchParams() {
        return this.searchParams;
    }


    /**
     * Sends the stored parameters again only when they exist and both country and city are set.
     * UpdateHandler then starts a new search with them.
     */
    public final void sendSearchParams() {
        if (this.searchParams != null
                && this.searchParams.getCountry() != null
                && this.searchParams.getCity() != null) {
            Message message = new Message();
            message.obj = new String[]{this.searchParams.getCountry(), this.searchParams.getCity()};
            this.updateHandler.sendMessage(message);
        }
    }


    /**
     * Each adapter is notified before its setSelection, so the spinner knows the current list size
     * before the stored index is applied.
     */
    public final void refreshSpinners() {
        this.countryAdapter.notifyDataSetChanged();
        this.countrySpinner.setSelection(CountryCityLocator.selectedCountryIndex, false);
        this.cityAdapter.notifyDataSetChanged();
        this.citySpinner.setSelection(CountryCityLocator.selectedCityIndex, false);
    }


    public final boolean isEnabled() {
        return this.enabled;
    }


    public final void enable() {
        this.enabled = true;
    }
}
