/*
 * Asks whether to register again: yes resets the application through StatusActivity, and no
 * finishes StatusActivity.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class ReRegisterDialog extends YesNoDialog {
    private final StatusActivity activity;

    @Override
    public void onCancelled() {
        activity.finish();
    }

    @Override
    public void onAccepted() {
        activity.resetApplication();
    }

    ReRegisterDialog(StatusActivity statusActivity, Context context) {
        super(context, R.string.want_register_again_title, R.string.want_register_again, false);
        activity = statusActivity;
    }
}
