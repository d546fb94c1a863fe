/*
 * Warns that flight mode was detected; pressing its single OK button finishes StatusActivity, so
 * the user cannot continue on that screen past this dialog.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class FlightModeDialog extends MessageDialog {
    private final StatusActivity activity;

    @Override
    protected void onButtonClicked() {
        activity.finish();
    }

    FlightModeDialog(StatusActivity statusActivity, Context context) {
        super(context, R.string.flight_mode_detected_dialog_title, R.string.flight_mode_detected_dialog_message,
                R.string.button_okay);
        activity = statusActivity;
    }
}
