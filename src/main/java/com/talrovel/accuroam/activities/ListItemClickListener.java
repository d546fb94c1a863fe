/*
 * Turns a plain view click into a call to the item's onItemClick, passing null for parent and view
 * and 0 for both position and id. The target must therefore not depend on those arguments.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

import com.talrovel.accuroam.activities.ui.NetworkActionItem;

final class ListItemClickListener implements View.OnClickListener {

    final NetworkActionItem listHolder;

    ListItemClickListener(final NetworkActionItem listHolder) {
        this.listHolder = listHolder;
    }

    @Override
    public final void onClick(final View v) {
        this.listHolder.getClickListener().onItemClick(null, null, 0, 0L);
    }
}
