/*
 * One-button dialog whose button dismisses it and opens the system uninstall screen for the
 * package named in a string resource.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class UninstallDialog extends MessageDialog {

    final RegisterActivity activity;


    UninstallDialog(final RegisterActivity activity, final Context context) {
        super(context, R.string.uninstall_dialog_title, R.string.uninstall_dialog_msg, R.string.uninstall_dialog_button);
        this.activity = activity;
    }


    @Override
    protected final void onButtonClicked() {
        this.dismiss();
        // The package: scheme together with ACTION_DELETE makes the platform offer to remove that
        // package. This activity itself is not finished.
        Uri uri = Uri.parse("package:" + this.activity.getString(R.string.uninstall_package));
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        this.activity.startActivity(intent);
    }
}
