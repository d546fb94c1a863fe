/*
 * When the dialog closes, removes dialog 1127 from the activity, so the next showDialog call
 * rebuilds it with fresh arguments instead of reusing the old instance.
 */
package com.talrovel.accuroam.activities;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final SettingsActivity activity;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.removeDialog(1127);
    }

    DialogDismissListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }
}
