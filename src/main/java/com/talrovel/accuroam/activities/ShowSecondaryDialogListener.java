/*
 * Shows dialog 1128 from SettingsActivity when any list item is clicked; the clicked position and
 * id play no part.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.AdapterView;

final class ShowSecondaryDialogListener implements AdapterView.OnItemClickListener {
    private final SettingsActivity activity;

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) {
        activity.showDialog(1128);
    }

    ShowSecondaryDialogListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
