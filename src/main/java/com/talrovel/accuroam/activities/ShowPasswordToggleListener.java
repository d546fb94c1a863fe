package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * A checkbox handler on AddNetworkActivity that switches the password field between hidden and
 * visible text.
 */
final class ShowPasswordToggleListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        boolean checked = ((CheckBox)view).isChecked();
        int i = 128;
        if(checked)
            i = 128 | 0x10;
        // 1 is TYPE_CLASS_TEXT. Unchecked gives 1|128 (hidden password) and checked gives 1|144
        // (visible password).
        activity.passwordField.setInputType(1 | i);
    }

    ShowPasswordToggleListener(AddNetworkActivity addNetworkActivity)
    {
        super();
        activity = addNetworkActivity;
    }

    final AddNetworkActivity activity;
}
