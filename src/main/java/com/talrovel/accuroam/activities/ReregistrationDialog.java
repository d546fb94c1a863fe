/*
 * Yes/no confirmation for registering again. Accepting calls
 * SettingsActivity.startApplicationReset with the settings activity; declining leaves the outcome
 * to the base dialog.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class ReregistrationDialog extends YesNoDialog {

    final SettingsActivity activity;

    ReregistrationDialog(final SettingsActivity activity, final Context context) {
        super(context, R.string.dialog_confirm_reregistration_title, R.string.dialog_confirm_reregistration_message, true, R.string.yes, R.string.no);
        this.activity = activity;
    }

    @Override
    public final void onAccepted() {
        SettingsActivity.startApplicationReset(this.activity);
    }
}
