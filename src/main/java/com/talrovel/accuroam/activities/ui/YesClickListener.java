/*
 * The Yes-button handler for a YesNoDialog. It dismisses the dialog and then calls onAccepted, so
 * the subclass's action runs after the window is closed.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;

final class YesClickListener implements View.OnClickListener {

    final YesNoDialog dialog;

    YesClickListener(YesNoDialog owner) {
        dialog = owner;

    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        dialog.onAccepted();
    }

}
