/*
 * Opens LicenseActivity when any item of the bound list is clicked; position and id are ignored,
 * so every row leads to the same screen.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class LicenseClickListener implements AdapterView.OnItemClickListener {
    private final SettingsActivity activity;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        activity.startActivity(new Intent(activity, LicenseActivity.class));
    }

    LicenseClickListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
