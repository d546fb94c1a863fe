/*
 * Runs the MenuOption at the clicked position of the owner dialog's options adapter, then
 * dismisses the dialog.
 */
package com.talrovel.accuroam.activities.ui;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
  final NetworkManageDialog owner;

  MenuItemClickListener(NetworkManageDialog owner) { super(); this.owner = owner; }
  
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    ((MenuOption)owner.optionsAdapter.getItem(position)).execute();
    // Dismissal follows execute, so the option runs while the owner dialog is still showing.
    owner.dismiss();
  }
}
