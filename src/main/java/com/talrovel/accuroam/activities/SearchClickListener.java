/*
 * Opens the networks screen for the chosen country and city, or shows a short toast asking for a
 * city when nothing is selected.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.Toast;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.NavigationUtils;

final class SearchClickListener implements View.OnClickListener {
    private final StatusActivity activity;

    @Override
    public void onClick(View v) {
        if (CountryCityLocator.hasSelection()) {
            HotSpotOfflineSearchTaskParams searchParams = activity.locationSearchController.getSearchParams();
            // With a selection but no stored parameters, the click silently does nothing.
            if (searchParams != null) {
                NavigationUtils.openNetworksScreen(activity, searchParams);
            }
        } else {
            Toast.makeText(activity, R.string.status_view_please_select_city_toast, Toast.LENGTH_SHORT).show();
        }
    }

    SearchClickListener(StatusActivity statusActivity) {
        this.activity = statusActivity;
    }
}
