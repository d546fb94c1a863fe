/*
 * Callback base for the offline search results. onResult must be implemented; the other hooks do
 * nothing by default.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.model.GeoCell;

import java.util.List;

public abstract class CountryListCallback {

    public void onStart() {

    }

    
    public abstract void onResult(List list);


    public void onItemsLoaded(GeoCell[] geoCells) {
    }


    public void onListChanged(List list) {
    }
}
