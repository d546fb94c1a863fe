/*
 * The No-button handler for a YesNoDialog. It dismisses the dialog and then calls onCancelled, the
 * same order the dialog's Back handling uses.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;

final class NoClickListener implements View.OnClickListener {

    final YesNoDialog dialog;

    NoClickListener(YesNoDialog owner) {
        dialog = owner;

    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        dialog.onCancelled();
    }

}
