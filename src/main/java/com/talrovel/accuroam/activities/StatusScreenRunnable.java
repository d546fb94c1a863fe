package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.R;

/**
 * Rebuilds the status screen from its layout, then runs the setup steps on the new views.
 */
final class StatusScreenRunnable implements Runnable
{

    @Override
    public final void run()
    {
        // This replaces the whole view tree, so every later step must follow this call.
        activity.setContentView(R.layout.status_screen);
        com.talrovel.accuroam.activities.StatusActivity.access$500(activity, enabled);
        com.talrovel.accuroam.activities.StatusActivity.access$900(activity);
        com.talrovel.accuroam.activities.StatusActivity.access$1000(activity);
        com.talrovel.accuroam.activities.StatusActivity.access$1100(activity);
        // Fonts are applied only to the subtree under top_view.
        com.brisanix.android.accordion.util.FontHelper.applyFonts(activity.findViewById(R.id.top_view), activity.getAssets());
        com.talrovel.accuroam.activities.StatusActivity.access$1200(activity);
    }

    StatusScreenRunnable(StatusActivity statusactivity, boolean flag)
    {
        super();
        activity = statusactivity;
        enabled = flag;
    }

    final StatusActivity activity;
    final boolean enabled;
}
