/*
 * Opens EnterBillingDayActivity with request code 2048 when the bound switch becomes checked.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.widget.CompoundButton;

final class BillingDayToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking does nothing here, so turning the option off opens no screen and stores
        // nothing in this class.
        if (isChecked) {
            activity.startActivityForResult(new Intent(activity, EnterBillingDayActivity.class), 2048);
        }
    }

    BillingDayToggleListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
