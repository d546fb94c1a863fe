/*
 * Shows dialog 1129 from SettingsActivity when any list item is clicked; the clicked position and
 * id play no part.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.AdapterView;

final class ShowPrimaryDialogListener implements AdapterView.OnItemClickListener {
    private final SettingsActivity activity;

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) {
        activity.showDialog(1129);
    }

    ShowPrimaryDialogListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
