/*
 * Action item that, once it completes, removes dialog 1136 from the settings activity and then
 * finishes that activity.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.tasks.ActionItem;

final class SettingsExitTask extends ActionItem {

    final SettingsActivity activity;

    SettingsExitTask(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onCompleted() {
        this.activity.removeDialog(1136);
        this.activity.finish();
    }
}
