/*
 * A menu option that opens ChangeNetworkPasswordActivity for the network the dialog manages.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Intent;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ChangeNetworkPasswordActivity;

/**
 * Option opening the password editor for the network being managed.
 */
final class EditPasswordOption extends MenuOption {

    final NetworkManageDialog dialog;

    EditPasswordOption(NetworkManageDialog parentDialog) {
        super(parentDialog, R.string.manage_option_edit);
        this.dialog = parentDialog;
    }

    @Override
    public final void execute() {
        Intent intent =
                new Intent(dialog.getContext(), ChangeNetworkPasswordActivity.class);
        // The scan result travels as a Parcelable extra under the key networkToChangePasswd, so
        // the receiving activity must read it with that same key.
        intent.putExtra("networkToChangePasswd", dialog.scanResult);
        dialog.getContext().startActivity(intent);
    }

}
