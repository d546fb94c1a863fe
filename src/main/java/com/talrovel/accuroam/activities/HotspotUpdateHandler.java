/*
 * Runs when a hotspot list update ends: it shows result dialog 1127 if the last failure is newer
 * than the last success, refreshes the two date captions in the configuration section and closes
 * progress dialog 1126.
 */
package com.talrovel.accuroam.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;

final class HotspotUpdateHandler extends Handler {
    private final SettingsActivity activity;

    @Override
    public void handleMessage(Message msg) {
        // Set before the finishing check, so back works again even when the screen is closing.
        activity.backEnabled = true;
        if (activity.isFinishing()) {
            return;
        }
        long lastUpdate = AppPreferences.getLong(activity, "lastHotspotUpdate", -1L);
        long failureAfterLastUpdate = AppPreferences.getLong(activity, "lastHotspotUpdateFailure", -1L);
        // Both times default to -1, so with nothing stored they are equal and no dialog shows; a
        // failure stored as 500 after a success stored as 400 shows it.
        if (failureAfterLastUpdate > lastUpdate) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", msg.arg1);
            // arg2 of 0 marks a failure; arg1 is passed on unchanged as resultCode.
            bundle.putBoolean("failure", msg.arg2 == 0);
            activity.showDialog(1127, bundle);
        }
        View sectionView = activity.configurationSection.findViewById(R.id.settings_last_update);
        TextView lastUpdateText = (TextView) sectionView.findViewById(R.id.list_complex_caption);
        lastUpdateText.setText(activity.getLastHotspotUpdateText());
        View failureSectionView = activity.configurationSection.findViewById(R.id.settings_last_update_failure);
        TextView lastFailureText = (TextView) failureSectionView.findViewById(R.id.list_complex_caption);
        lastFailureText.setText(AppPreferences.getDateString(activity, "lastHotspotUpdateFailure"));
        activity.removeDialog(1126);
    }

    HotspotUpdateHandler(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
