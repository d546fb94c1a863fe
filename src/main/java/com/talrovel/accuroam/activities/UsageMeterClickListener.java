/*
 * Handles a click on the usage-meter row: if the meter is on, it opens billing-day entry with
 * request code 2048; otherwise it checks the row's box instead.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.talrovel.accuroam.R;

final class UsageMeterClickListener implements AdapterView.OnItemClickListener {
    private final SettingsActivity activity;

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) {
        if (SettingsActivity.isUsageMeterEnabled(activity)) {
            activity.startActivityForResult(new Intent(activity, EnterBillingDayActivity.class), 2048);
        } else {
            View v = activity.generalSection.findViewById(R.id.settings_usage_meter);
            // setChecked(true) on an unchecked box fires whatever change listener the box carries;
            // on a box that is already checked, nothing fires.
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.list_complex_checkbox);
            checkBox.setChecked(true);
        }
    }

    UsageMeterClickListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
