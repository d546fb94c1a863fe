/*
 * The close-button handler for a WebViewMessageDialog; a click only dismisses the dialog it was
 * built with.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final WebViewMessageDialog dialog;

    DismissClickListener(WebViewMessageDialog owner) {
        dialog = owner;

    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
