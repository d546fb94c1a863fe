/*
 * A checkbox handler that switches the password field on ChangeNetworkPasswordActivity between
 * hidden and visible text.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.CheckBox;

final class ChangePasswordToggleListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        boolean checked = ((CheckBox)view).isChecked();
        int i = 128;
        if(checked)
            i = 128 | 0x10;
        // 1 is TYPE_CLASS_TEXT. Unchecked gives 1|128 (password variation, hidden) and checked
        // gives 1|144 (visible password variation).
        activity.passwordField.setInputType(1 | i);
    }

    ChangePasswordToggleListener(ChangeNetworkPasswordActivity changeNetworkPasswordActivity)
    {
        super();
        activity = changeNetworkPasswordActivity;
    }

    final ChangeNetworkPasswordActivity activity;
}
