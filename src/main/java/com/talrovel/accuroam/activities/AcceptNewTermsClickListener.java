/*
 * Handles a click for AcceptNewTermsAndConditionsActivity. It cancels the warning notification,
 * sets the stopWispr preference to false and clears updateTermsAndConditions, then closes the
 * activity with RESULT_OK.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.view.View;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;

final class AcceptNewTermsClickListener implements View.OnClickListener {

    final AcceptNewTermsAndConditionsActivity activity;

    AcceptNewTermsClickListener(AcceptNewTermsAndConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // cancel the current notification and clear the preferences
        Notifications.cancelWarningNotification(activity);
        AppPreferences.setBoolean(activity, "stopWispr", false);
        AppPreferences.setString(activity, "updateTermsAndConditions", null);

        // The result is set before finish() so that the calling screen receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
