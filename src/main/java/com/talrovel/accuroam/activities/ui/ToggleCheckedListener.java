/*
 * Saves a checkbox change to its preference, then forwards it to an optional caller listener, and
 * last updates the item's checked field.
 */
package com.talrovel.accuroam.activities.ui;

import android.widget.CompoundButton;

final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final NetworkActionItem item;
  final PreferenceToggleListener prefListener;
  final CompoundButton.OnCheckedChangeListener checkedListener;

  ToggleCheckedListener(NetworkActionItem item, PreferenceToggleListener prefListener,
      CompoundButton.OnCheckedChangeListener checkedListener) {
    super(); this.item = item; this.prefListener = prefListener; this.checkedListener = checkedListener;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      prefListener.onCheckedChanged(buttonView, isChecked);
      if (checkedListener != null) {
        checkedListener.onCheckedChanged(buttonView, isChecked);
      }
      // Updated after the caller's listener runs, so that listener still sees the previous value
      // from item.isChecked().
      item.checked = isChecked;
    }
}
