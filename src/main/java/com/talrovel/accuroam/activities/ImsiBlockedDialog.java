/*
 * One-button message dialog built from the IMSI-not-allowed strings. Pressing its button dismisses
 * the dialog and finishes the registering activity.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class ImsiBlockedDialog extends MessageDialog {

    final RegisterActivity activity;


    ImsiBlockedDialog(final RegisterActivity activity, final Context context) {
        super(context, R.string.imsi_not_allowed_dialog_title, R.string.imsi_not_allowed_dialog_msg, R.string.imsi_not_allowed_dialog_button);
        this.activity = activity;
    }


    @Override
    protected final void onButtonClicked() {
        this.dismiss();
        this.activity.finish();
    }
}
