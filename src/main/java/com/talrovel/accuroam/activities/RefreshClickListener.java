/*
 * On click, resets the location controller's indices and then opens the networks screen in
 * automatic mode through NavigationUtils.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

import com.talrovel.accuroam.util.NavigationUtils;

final class RefreshClickListener implements View.OnClickListener {
    private final StatusActivity activity;

    @Override
    public void onClick(View v) {
        activity.locationSearchController.resetIndices();
        NavigationUtils.openNetworksScreenAuto(activity);
    }

    RefreshClickListener(StatusActivity activity) {
        this.activity = activity;
    }
}
