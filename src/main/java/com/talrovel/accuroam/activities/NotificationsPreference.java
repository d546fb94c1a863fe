/*
 * Readiness check that reports ready only while the enableNotifications preference is true. The
 * preference is read again on every call.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.activities.ui.ReadyCheck;

final class NotificationsPreference implements ReadyCheck {

    final SettingsActivity activity;

    NotificationsPreference(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isReady() {
        return AppPreferences.getBoolean(this.activity, "enableNotifications");
    }
}
