/*
 * Saves a checkbox change to the item's preference, then copies the new state into the
 * NetworkActionItem so isChecked stays in step with the stored value.
 */
package com.talrovel.accuroam.activities.ui;

import android.widget.CompoundButton;

final class PrefCheckedListener implements CompoundButton.OnCheckedChangeListener {
  final NetworkActionItem item;
  final PreferenceToggleListener prefListener;

  PrefCheckedListener(NetworkActionItem item, 
      PreferenceToggleListener prefListener) { super(); this.item = item; this.prefListener = prefListener; }
  
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		prefListener.onCheckedChanged(buttonView, isChecked);
		item.checked = isChecked;
  }
}
