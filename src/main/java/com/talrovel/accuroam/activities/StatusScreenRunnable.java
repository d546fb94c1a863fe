/*
 * Replaces StatusActivity's current content with the status layout and builds each section in
 * turn.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.R;

final class StatusScreenRunnable implements Runnable
{

    @Override
    public final void run()
    {
        // setContentView must run first because the font pass finds top_view in the new layout.
        // splashDismissed is set only after every section has been built.
        activity.setContentView(R.layout.status_screen);
        activity.recreateNetworkAdapter(enabled);
        activity.initQuickSettings();
        activity.initUsageMeterSection();
        activity.initSearchSection();
        com.brisanix.android.accordion.utils.FontUtils.applyFonts(activity.findViewById(R.id.top_view), activity.getAssets());
        activity.splashDismissed = true;
    }

    StatusScreenRunnable(StatusActivity statusActivity, boolean enabled)
    {
        super();
        activity = statusActivity;
        this.enabled = enabled;
    }

    final StatusActivity activity;
    final boolean enabled;
}
