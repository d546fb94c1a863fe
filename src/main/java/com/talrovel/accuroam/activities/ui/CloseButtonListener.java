/*
 * Closes its MessageDialog on click, dismissing it first and then calling onButtonClicked.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
  final MessageDialog dialog;

  CloseButtonListener(MessageDialog dialog) { super(); this.dialog = dialog; }
  
  @Override
  public final void onClick(View v) {
    dialog.dismiss();
    dialog.onButtonClicked();
  }
}
