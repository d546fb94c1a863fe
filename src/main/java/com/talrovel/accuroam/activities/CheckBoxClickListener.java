/*
 * Makes a click on any view check a given box; it never unchecks, and a box already checked stays
 * as it is.
 */
package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener {
    private final CheckBox       checkBox;

    @Override
    public void onClick(View v) {
        checkBox.setChecked(true);
    }

    CheckBoxClickListener(CheckBox box) {
        this.checkBox = box;
    }
}
