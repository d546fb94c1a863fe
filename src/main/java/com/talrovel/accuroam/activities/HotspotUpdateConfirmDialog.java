/*
 * Asks whether to update the hotspot list; only a yes is handled here and starts
 * SettingsActivity.startHotspotListUpdate, while a no is left to YesNoDialog's own handling.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class HotspotUpdateConfirmDialog extends YesNoDialog {
    private final SettingsActivity activity;

    @Override
    public void onAccepted() {
        activity.startHotspotListUpdate();
    }

    HotspotUpdateConfirmDialog(SettingsActivity settingsActivity, Context context) {
        super(context, R.string.settongs_item_update_hotspot_confirmation_dialog_title,
                R.string.settongs_item_update_hotspot_confirmation_dialog_question, true, R.string.yes, R.string.no);
        activity = settingsActivity;
    }
}
