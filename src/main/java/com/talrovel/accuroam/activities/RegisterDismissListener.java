/*
 * On any dismiss, removes dialog 12345 from the activity, so the next showDialog for it builds the
 * dialog anew.
 */
package com.talrovel.accuroam.activities;

import android.content.DialogInterface;

final class RegisterDismissListener implements DialogInterface.OnDismissListener {

    final RegisterActivity activity;

    RegisterDismissListener(final RegisterActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onDismiss(final DialogInterface dialog) {
        this.activity.removeDialog(12345);
    }
}
