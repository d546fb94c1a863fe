/*
 * Mirrors Wi-Fi state broadcasts into StatusActivity's quick-settings checkbox and the nearby
 * section's button, and closes dialog 7 once Wi-Fi is enabled or enabling has lasted over five
 * seconds. The timeout is judged only when an enabling broadcast arrives, from the remembered
 * previous state and the time enabling began.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.talrovel.accuroam.R;
import com.brisanix.android.accordion.widget.AccordionView;

import java.util.ArrayList;

final class WifiStateReceiver extends BroadcastReceiver {
    /**
     * Time the current enabling phase began; set at construction and reset on the first enabling
     * broadcast after any other state.
     */
    private long lastChangeTime;
    private final StatusActivity activity;
    private int lastWifiState;

    WifiStateReceiver(StatusActivity statusActivity) {
        super();
        lastChangeTime = System.currentTimeMillis();
        // 4 equals WifiManager.WIFI_STATE_UNKNOWN, so the first enabling broadcast always starts a
        // new phase.
        lastWifiState = 4;
        activity = statusActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        Log.d(StatusActivity.TAG, "enablingWifiStateBroadcastReceiver.onReceive() wifiState is " + wifiState);
        AccordionView accordion = (AccordionView) activity.findViewById(R.id.accordion_view);
        // Returning here also skips the final update of lastWifiState, so the next broadcast
        // compares against the older state.
        if (accordion == null) {
            Log.d(StatusActivity.TAG, "enablingWifiStateBroadcastReceiver.onReceive() accordion is null");
            return;
        }
        View quickSettingsSection = accordion.getChildById(R.id.status_section_quick_settings);
        CheckBox enableWifiCheckbox = (CheckBox) quickSettingsSection.findViewById(R.id.quick_settings_enable_wifi)
                .findViewById(R.id.list_complex_checkbox);
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                if (lastWifiState != WifiManager.WIFI_STATE_ENABLING) {
                    lastChangeTime = System.currentTimeMillis();
                }
                // Example: enabling arrives at 0 ms and again at 6000 ms; 6000 exceeds 5000, so
                // the button is re-enabled, dialog 7 is closed and a failure toast is shown. Each
                // further enabling broadcast repeats this.
                if (System.currentTimeMillis() - lastChangeTime > 5000L) {
                    Log.d(StatusActivity.TAG, " 5s and still not enabled");
                    View statusSectionNearby = accordion.getChildById(R.id.status_section_nearby);
                    Button pleaseEnableWifi = (Button) statusSectionNearby.findViewById(R.id.please_enable_wifi);
                    pleaseEnableWifi.setEnabled(true);
                    activity.removeDialog(7);
                    Toast.makeText(activity, R.string.enabling_wifi_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                View statusSectionNearby = accordion.getChildById(R.id.status_section_nearby);
                Button pleaseEnableWifi = (Button) statusSectionNearby.findViewById(R.id.please_enable_wifi);
                pleaseEnableWifi.setEnabled(true);
                // Checking the box also fires any change listener attached to it.
                enableWifiCheckbox.setChecked(true);
                activity.showMatchedHotSpots(new ArrayList<>(), activity.rssiMonitor);
                activity.removeDialog(7);
                break;
            // default sits before the disabled case, but labels match by value, so disabled still
            // unchecks. Disabling and unknown change nothing.
            default:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                enableWifiCheckbox.setChecked(false);
                break;
        }
        // Recorded after the switch so that the enabling case compares against the previous state.
        lastWifiState = wifiState;
    }
}
