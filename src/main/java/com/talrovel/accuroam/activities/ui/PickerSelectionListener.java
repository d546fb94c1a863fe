/*
 * Saves the AutoConnectMode at the tapped index as soon as a choice is made, then dismisses the
 * picker dialog, so no confirm step exists.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.DialogInterface;

import com.talrovel.accuroam.AppPreferences;

final class PickerSelectionListener implements DialogInterface.OnClickListener {
  final OptionPickerListener picker;

  PickerSelectionListener(OptionPickerListener picker) { super(); this.picker = picker; }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    AppPreferences.setEnum(picker.context, OptionPickerListener.optionAt(which));
    dialog.dismiss();
  }
}
