/*
 * Background thread that reloads country names from the hotspot database. It hands the finished
 * list to the locator's handler, and CountriesUpdateRunnable then applies it on the handler's
 * thread, so the spinners are never changed from this thread.
 */
package com.talrovel.accuroam.activities;

import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;

import java.util.ArrayList;
import java.util.List;

final class CountriesUpdateThread extends Thread {

    final CountryCityLocator controller;


    CountriesUpdateThread(final CountryCityLocator controller) {
        this.controller = controller;
    }

    
    @Override
    public final void run() {
        Log.i(CountryCityLocator.logTag, "Start countries update...");
        // The flag is cleared before the query runs, so an updateCountries(false) call that
        // arrives meanwhile does not start a second reload.
        AppPreferences.setBoolean(((CountryCityLocator) this.controller).activity, "performCountriesUpdate", false);
        List newList = new ArrayList();
        // The select-country placeholder goes in first so that index 0 stays the no-selection
        // entry.
        newList.add(((CountryCityLocator) this.controller).activity.getString(R.string.select_country));
        newList.addAll(new HotSpotDao(((CountryCityLocator) this.controller).activity).findCountries());
        this.controller.handler.post(new CountriesUpdateRunnable(this, newList));
    }
}
