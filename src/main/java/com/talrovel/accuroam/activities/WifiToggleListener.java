package com.talrovel.accuroam.activities;

import android.util.Log;
import android.widget.CompoundButton;

final class WifiToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final StatusActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // setChecked from code fires this too, so changing the box programmatically also enables
        // Wi-Fi or calls disableWifi.
        if (isChecked) {
            activity.enableWifi();
        } else {
            Log.d(StatusActivity.TAG, "onCheckedChanged() disabling WiFi");
            activity.disableWifi();
        }
    }

    WifiToggleListener(StatusActivity statusActivity) {
        this.activity = statusActivity;
    }
}
