/*
 * Click listener that flips the check state of the one CheckBox it holds, so a click on whatever
 * view it is attached to toggles that box.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxToggleListener implements View.OnClickListener {
    
    final CheckBox checkBox;
    
    CheckBoxToggleListener(final CheckBox checkBox) {
        this.checkBox = checkBox;
    }
    
    @Override
    public final void onClick(final View v) {
        this.checkBox.setChecked(!this.checkBox.isChecked());
    }
    
}
